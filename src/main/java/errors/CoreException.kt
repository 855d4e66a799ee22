/*
 * Abstract exception base; the title's text becomes the message, while code and type are not
 * stored.
 */
package errors

abstract class CoreException : Exception {

    constructor(code: Int, title: CharSequence?, type: String?) : super(title?.toString())

    constructor(message: String?, cause: Throwable?) : super(
        message,
        cause
    )

}
