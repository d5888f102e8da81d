/*
 * Holds one process-wide nullable string; onValueChanged ignores its argument and leaves value
 * unchanged.
 */
package app.session

object ValueHolder {

    var value: String? = null

    fun onValueChanged(newValue: String?) {
        // Does nothing
    }
}
