package ru.dorsario.dorsario.auth

import android.R.attr
import android.app.Activity
import android.text.Editable
import android.text.InputType
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.UnderlineSpan
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.dorsario.dorsario.R
import ru.dorsario.dorsario.StubServerRule
import ru.dorsario.dorsario.ui.auth.AuthActivity
import ru.dorsario.dorsario.ui.common.widgets.BottomMenuItem
import ru.dorsario.dorsario.ui.common.widgets.CheckedButton
import ru.dorsario.dorsario.ui.common.widgets.HiddenHintEditText
import ru.dorsario.dorsario.ui.common.widgets.SilentSetEditText
import ru.dorsario.dorsario.ui.common.widgets.StepView
import ru.dorsario.dorsario.ui.common.widgets.TabButton
import ru.dorsario.dorsario.ui.common.widgets.form.InputFieldView

@RunWith(RobolectricTestRunner::class)
class FormControlsTest {

    @get:Rule
    val stub = StubServerRule()

    /**
     * Lazy, so the rule's before() sets the API address before the activity is built.
     */
    private val activity: Activity by lazy { Robolectric.buildActivity(AuthActivity::class.java).setup().get() }

    /**
     * Attribute values are given as strings, exactly as XML would supply them.
     */
    private fun attrs(vararg values: Pair<Int, String>): AttributeSet =
        Robolectric.buildAttributeSet().apply { values.forEach { addAttribute(it.first, it.second) } }.build()

    /** Puts the views on screen, after a plain field that can take the focus away from them. */
    private fun show(vararg views: View): EditText {
        // A plain EditText placed first, which takes the focus when a test needs it moved away.
        val other = EditText(activity)
        activity.setContentView(LinearLayout(activity).apply {
            addView(other)
            views.forEach { addView(it) }
        })
        return other
    }

    @Test
    fun inputFieldViewTakesItsXmlAttributes() {
        // The values arrive as strings, so "number" and "3" exercise the field's own parsing.
        val field = InputFieldView(activity, attrs(
            attr.title to "Вес", attr.hint to "0", attr.inputType to "number", R.attr.unit to "кг", attr.lines to "3"
        ))
        fun InputFieldView.unit() = listOf(R.id.unitView, R.id.unitDividerView).map { findViewById<View>(it).visibility }
        assertEquals(listOf("Вес", "0"), listOf(field.title, field.hint).map { it.toString() })
        assertEquals(InputType.TYPE_CLASS_NUMBER, field.inputType)
        assertEquals("кг", field.findViewById<TextView>(R.id.unitView).text.toString())
        // A unit value makes both the unit text and its divider visible.
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), field.unit())
        assertEquals(3, field.editText.maxLines)
        // Multi-line fields align their text to the top.
        assertEquals(Gravity.TOP, field.editText.gravity and Gravity.VERTICAL_GRAVITY_MASK)

        val errorView = field.findViewById<TextView>(R.id.errorView)
        assertEquals(View.GONE, errorView.visibility)
        field.error("Слишком много")
        assertEquals(View.VISIBLE, errorView.visibility)
        assertEquals("Слишком много", errorView.text.toString())
        // An empty message hides the error view, the same as having no error.
        field.error("")
        assertEquals(View.GONE, errorView.visibility)

        val plain = InputFieldView(activity, attrs(attr.title to "Имя"))
        assertEquals(listOf(View.GONE, View.GONE), plain.unit())
        // Without a lines attribute, the field stays single-line.
        assertEquals(1, plain.editText.maxLines)
    }

    @Test
    fun checkedButtonTogglesFromLabelAndRowAndIsSilentWhenSet() {
        // The text is HTML, so the <u> tag becomes an underline span and is removed from the plain
        // text.
        val button = CheckedButton(activity, attrs(attr.checked to "true", attr.text to "Я принимаю <u>соглашение</u>"))
        val label = button.findViewById<TextView>(R.id.checkboxText)
        assertEquals("Я принимаю соглашение", label.text.toString())
        assertEquals(1, (label.text as Spanned).getSpans(0, label.text.length, UnderlineSpan::class.java).size)
        assertTrue(button.checked)

        val heard = mutableListOf<Boolean>()
        button.setOnCheckedChangeListener { _, checked -> heard += checked }
        // Clicking the label alone unchecks the box and notifies the listener.
        label.performClick()
        assertFalse(button.findViewById<CheckBox>(R.id.checkboxIcon).isChecked)
        button.performClick()
        assertTrue(button.checked)
        assertEquals(listOf(false, true), heard)

        // Setting checked from code does not notify the listener.
        button.checked = false
        assertFalse(button.checked)
        assertEquals(listOf(false, true), heard)
        // The click toggles false to true and reports it, so true is heard twice in a row.
        button.performClick()
        assertEquals(listOf(false, true, true), heard)
    }

    @Test
    fun hiddenHintEditTextHidesHintWhileFocused() {
        val edit = HiddenHintEditText(activity, attrs(attr.hint to "Имя"))
        val other = show(edit)
        edit.requestFocus()
        // While the field is focused, its hint is blanked.
        assertEquals("", edit.hint.toString())
        other.requestFocus()
        assertEquals("Имя", edit.hint.toString())

        edit.requestFocus()
        // A hint set while focused stays hidden until focus leaves, then replaces the old one.
        edit.setCustomHint("Фамилия")
        assertEquals("", edit.hint.toString())
        other.requestFocus()
        assertEquals("Фамилия", edit.hint.toString())
    }

    @Test
    fun silentSetEditTextSkipsWatchersAndFocusedField() {
        val edit = SilentSetEditText(activity)
        val other = show(edit)
        var changes = 0
        edit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) { changes++ }
        })
        // Silent text bypasses the watchers, so changes stays at 0.
        edit.setSilentText("Москва")
        assertEquals("Москва", edit.text.toString())
        assertEquals(0, changes)
        edit.setText("Тверь")
        assertEquals(1, changes)

        edit.requestFocus()
        // Silent text is dropped while the field has focus, so the typed "Тверь" remains.
        edit.setSilentText("Казань")
        assertEquals("Тверь", edit.text.toString())
        other.requestFocus()
        edit.setSilentText("Казань")
        assertEquals("Казань", edit.text.toString())
        assertEquals(1, changes)
    }

    @Test
    fun stepViewSelectsByProgressOrPosition() {
        fun StepView.selected() = (0 until childCount).filter { getChildAt(it).isSelected }

        // With progress selection, step 3 selects the first three children, 0 to 2.
        val progress = StepView(activity, attrs(R.attr.steps to "5", R.attr.step to "3"))
        assertEquals(5, progress.childCount)
        assertEquals(listOf(0, 1, 2), progress.selected())
        // Shrinking steps rebuilds the children and keeps the selection within them.
        progress.steps = 2
        assertEquals(2, progress.childCount)
        assertEquals(listOf(0, 1), progress.selected())

        // With position selection, step is 1-based: step 2 selects child 1 only.
        val position = StepView(activity, attrs(R.attr.steps to "4", R.attr.step to "2", R.attr.stepSelector to "position"))
        assertEquals(4, position.childCount)
        assertEquals(listOf(1), position.selected())
        // 0 is raised to 1, the lowest step, which selects child 0.
        position.step = 0
        assertEquals(1, position.step)
        assertEquals(listOf(0), position.selected())
    }

    @Test
    fun tabButtonShowsIconAndTextFromXml() {
        val tab = TabButton(activity, attrs(R.attr.icon to "@drawable/russia", attr.text to "Россия"))
        assertEquals("Россия", tab.findViewById<TextView>(R.id.tabButtonText).text.toString())
        // createdFromResId shows the icon came from the drawable named in the icon attribute.
        assertEquals(R.drawable.russia, shadowOf(tab.findViewById<ImageView>(R.id.tabButtonIcon).drawable).createdFromResId)
    }

    @Test
    fun bottomMenuItemShowsIconAndTextAndCheckedState() {
        val item = BottomMenuItem(activity, attrs(attr.src to "@drawable/belarus", attr.text to "Беларусь"))
        assertEquals("Беларусь", item.findViewById<TextView>(R.id.titleView).text.toString())
        assertEquals(R.drawable.belarus, shadowOf(item.findViewById<ImageView>(R.id.iconView).drawable).createdFromResId)

        assertFalse(item.isChecked)
        // The checked state must reach drawableState so the selector drawables change with it.
        assertFalse(attr.state_checked in item.drawableState)
        item.isChecked = true
        assertTrue(attr.state_checked in item.drawableState)
        item.toggle()
        assertFalse(item.isChecked)
        assertFalse(attr.state_checked in item.drawableState)
    }
}
