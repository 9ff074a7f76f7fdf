/*
 * A horizontal row of indicator views, one per step, where each view's selected flag shows
 * progress. Styled attributes set the step count (default 6), the current step, spacing, the
 * indicator drawable and size, and the selection mode. setValues adds or removes children to match
 * the count and then reapplies the selector to every child. Steps are 1-based, and the current
 * step is clamped to at least 1.
 */
package ru.dorsario.dorsario.ui.common.widgets

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout

import androidx.core.content.res.ResourcesCompat
import androidx.core.view.children

import kotlin.math.max

import ru.dorsario.dorsario.R

class StepView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {

    private val itemMargin: Int

    private val indicator: Drawable

    private val indicatorSize: Int

    private val selector: StepSelector

    private var _step: Int = 0

    private var _steps: Int = 0

    var steps: Int
        get() = _steps
        set(value) {
            setValues(value, _step)
        }

    var step: Int
        get() = _step
        set(value) {
            // Clamped to 1, so a zero or negative value still follows the 1-based rule.
            setValues(_steps, max(1, value))
        }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        val array = context.theme.obtainStyledAttributes(attrs, R.styleable.StepView, 0, 0)
        val steps = array.getInteger(R.styleable.StepView_steps, DEFAULT_STEPS)
        val step = array.getInteger(R.styleable.StepView_step, 1)
        itemMargin = array.getDimension(R.styleable.StepView_stepItemMargin,
            resources.getDimension(R.dimen.steps_margin)).toInt()
        indicator =
            array.getDrawable(R.styleable.StepView_stepIndicator) ?: ResourcesCompat
                .getDrawable(resources, R.drawable.dr_step_bg, null)
            ?: error("can't find indicator")
        indicatorSize = array.getDimension(R.styleable.StepView_stepIndicatorSize, 0f).toInt()
        // An attribute value of 0 picks ProgressSelector, and any other value picks
        // PositionSelector.
        selector = when (array.getInt(R.styleable.StepView_stepSelector, 0)) {// ordinal
            0 -> ProgressSelector
            else -> PositionSelector
        }
        array.recycle()
        setValues(steps, max(1, step))
    }

    private fun setValues(steps: Int, step: Int) {
        // The check skips the work when nothing changed. The first call from init always proceeds,
        // because its step is at least 1 while _step starts at 0.
        if (steps == _steps && step == _step) {
            return
        }

        while (steps > childCount)
            addView(createStepView(childCount))
        while (steps < childCount)
            removeViewAt(childCount - 1)

        children.forEachIndexed { i, v -> selector.select(i, v, step) }

        _steps = steps
        _step = step
    }

    private interface StepSelector {
        fun select(viewIndex: Int, view: View, step: Int)
    }

    private object ProgressSelector : StepSelector {
        override fun select(viewIndex: Int, view: View, step: Int) {
            // Fills every indicator up to the current step: with step 3, indices 0, 1 and 2 are
            // selected.
            view.isSelected = viewIndex + 1 <= step
        }
    }

    private object PositionSelector : StepSelector {
        override fun select(viewIndex: Int, view: View, step: Int) {
            // Marks only the current step: with step 3, only index 2 is selected.
            view.isSelected = viewIndex + 1 == step
        }
    }

    private fun createStepView(position: Int): View {
        val v = View(context)
        v.layoutParams = createLayoutParams().applyMargin(position)
        // newDrawable gives each child its own drawable instance, so selected state is not shared
        // between views.
        v.background = indicator.constantState?.newDrawable()
        return v
    }

    /**
     * A positive indicatorSize gives fixed square cells. Otherwise the cells share the width
     * equally with weight 1 and fill the height.
     */
    private fun createLayoutParams() =
        if (indicatorSize > 0) LayoutParams(indicatorSize, indicatorSize)
        else LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)

    /**
     * The first cell gets no start margin, so itemMargin appears only between cells.
     */
    private fun LayoutParams.applyMargin(position: Int) = apply {
        marginStart = if (position == 0) 0 else itemMargin
    }

    private companion object {
        const val DEFAULT_STEPS = 6
    }
}
