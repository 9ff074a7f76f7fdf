/*
 * Compound form widget that inflates a layout holding a title, an edit box, unit views and an
 * error line, then sets them up from the XML attributes hint, lines, title, inputType and unit.
 * Each accessor looks its view up by id on every call, so the inflate in init must run before any
 * of them. The properties and the put-named methods change the same views, and error shows a
 * message. The top-level extensions wrap lambdas into focus and text listeners and register them
 * on the inner edit box.
 */
package ru.dorsario.dorsario.ui.common.widgets.form

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.text.Editable
import android.text.TextWatcher

import androidx.constraintlayout.widget.ConstraintLayout

import ru.dorsario.dorsario.R
import ru.dorsario.dorsario.ui.common.ext.setVisible
import ru.dorsario.dorsario.ui.common.ext.setVisibleText
import ru.dorsario.dorsario.ui.common.widgets.HiddenHintEditText

class InputFieldView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Android namespace, used in init to read the raw hint attribute when the styled lookup
     * returns no string.
     */
    val xmlns = "http://schemas.android.com/apk/res/android"

    /**
     * Positions in the attribute array below, which obtainStyledAttributes needs in ascending id
     * order; changing its order means changing these.
     */
    private companion object {
        private const val HINT_INDEX = 0
        private const val LINES_INDEX = 1
        private const val TITLE_INDEX = 2
        private const val INPUT_TYPE_INDEX = 3
        private const val UNIT_INDEX = 4
    }

    init {
        // attachToRoot true adds the inflated views to this layout, and every later findViewById
        // depends on that.
        LayoutInflater.from(context).inflate(R.layout.merge_input_field, this, true)

        val ta = context.obtainStyledAttributes(
            attrs,
            intArrayOf(
                android.R.attr.hint,
                android.R.attr.lines,
                android.R.attr.title,
                android.R.attr.inputType,
                R.attr.unit
            )
        )

        val title = ta.getText(TITLE_INDEX)
        // A hint given as a resource reference ("@<id>") is resolved manually
        val hint = ta.getString(HINT_INDEX) ?: attrs?.getAttributeValue(xmlns, "hint")?.let {
            if (it.startsWith("@")) {
                // For example, "@123" becomes id 123, which is then looked up as a string
                // resource.
                resources.getString(it.replace("@", "").toInt())
            } else {
                it
            }
        }
        // inputType is 0 when the attribute is absent, and lines defaults to a single line.
        val inputType = ta.getInt(INPUT_TYPE_INDEX, 0)
        val unit = ta.getString(UNIT_INDEX)
        val lines = ta.getInt(LINES_INDEX, 1)
        // Recycled only after every value has been read, because a recycled TypedArray must not be
        // read.
        ta.recycle()

        setTitle(title)
        setInputType(inputType)
        this.editText.setCustomHint(hint)
        this.editText.setLines(lines)
        // Multi-line boxes place their text at the top instead of centring it vertically.
        if (lines > 1) {
            this.editText.gravity = Gravity.TOP
        }
        arrayOf<View>(
            findViewById(R.id.unitDividerView),
            findViewById(R.id.unitView)
        ).setVisibleText(unit)

        // The error line starts hidden and is shown through error().
        findViewById<View>(R.id.errorView).setVisible(false)

    }

    /**
     * Looked up again on each access, not cached.
     */
    val editText: HiddenHintEditText
        get() = findViewById(R.id.editView)

    /**
     * Reads fall back to an empty string when the edit box has no text.
     */
    var text: CharSequence
        set(value) {
            findViewById<HiddenHintEditText>(R.id.editView).setText(value)
        }
        get() = findViewById<HiddenHintEditText>(R.id.editView).text ?: ""

    var hint: CharSequence
        set(value) {
            findViewById<HiddenHintEditText>(R.id.editView).setCustomHint(value)
        }
        get() = findViewById<HiddenHintEditText>(R.id.editView).hint ?: ""

    var title: CharSequence
        set(value) {
            findViewById<TextView>(R.id.titleView).text = value
        }
        get() = findViewById<TextView>(R.id.titleView).text

    var inputType: Int
        set(value) {
            editText.let {
                it.inputType = value
            }
        }
        get() {
            return editText.inputType
        }

    /**
     * The put* JVM names avoid a clash with the setters the JVM generates for the properties
     * above, which have the same signatures.
     */
    @JvmName("putText")
    fun setText(value: CharSequence?) { text = value ?: "" }

    @JvmName("putHint")
    fun setHint(value: CharSequence) { hint = value }

    @JvmName("putTitle")
    fun setTitle(value: CharSequence?) { title = value ?: "" }

    @JvmName("putInputType")
    fun setInputType(value: Int) { inputType = value }

    fun error(msg: CharSequence) {
        // Passes msg to the error line's setVisibleText, the same helper the unit views use.
        findViewById<TextView>(R.id.errorView).setVisibleText(msg)
    }

    fun moveCursor() {
        // Places the cursor after the last character, or at 0 when there is no text. Any exception
        // is swallowed.
        try {
            findViewById<HiddenHintEditText>(R.id.editView).apply {
                setSelection(text?.length ?: 0)
            }
        } catch (ex: Exception) {
            // failures to move the cursor are ignored
        }
    }

    fun addTextChangedListener(watcher: TextWatcher) {
        findViewById<HiddenHintEditText>(R.id.editView).addTextChangedListener(watcher)
    }

    fun addFocusChangedListener(watcher: OnFocusChangeListener) {
        // Assigning the property keeps only one focus listener, so a later call replaces the
        // earlier one.
        findViewById<HiddenHintEditText>(R.id.editView).onFocusChangeListener = watcher
    }

    fun removeTextChangedListener(watcher: TextWatcher) {
        findViewById<HiddenHintEditText>(R.id.editView).removeTextChangedListener(watcher)
    }
}

/**
 * Wraps the lambda in a listener, registers it and returns it. Because registering replaces the
 * single focus listener, only the latest call takes effect.
 */
inline fun InputFieldView.addFocusChangeListener(
    crossinline changed: (hasFocus: Boolean) -> Unit = {}
) = object : View.OnFocusChangeListener {
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        changed(hasFocus)
    }
}.also { this.addFocusChangedListener(it) }

/**
 * Returns the registered watcher so the caller can later pass it to removeTextChangedListener.
 * Each callback defaults to a no-op, and arguments are forwarded in the same positions.
 */
inline fun InputFieldView.addTextChangedListener(
    crossinline beforeTextChanged: (text: CharSequence?, start: Int, before: Int, count: Int) -> Unit = { _, _, _, _ -> },
    crossinline onTextChanged: (text: CharSequence?, start: Int, before: Int, count: Int) -> Unit = { _, _, _, _ -> },
    crossinline afterTextChanged: (text: Editable?) -> Unit = { _ -> }
) = object : TextWatcher {
    override fun afterTextChanged(text: Editable?) {
        afterTextChanged(text)
    }

    override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
        beforeTextChanged(text, start, count, after)
    }

    override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
        onTextChanged(text, start, before, count)
    }
}.also { this.addTextChangedListener(it) }
