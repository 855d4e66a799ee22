/*
 * Abstract exception whose message is the title's text; the type argument is not stored.
 */
package errors

abstract class ValidationException : Exception {

    companion object {
        const val DEFAULT_CODE = 0
    }

    constructor(title: CharSequence?, type: String) : super(title?.toString())

}
