package errors

abstract class CoreException : Exception {

    /**
     * Only title reaches the message, and a null title gives a null message.
     */
    constructor(DEFAULT_CODE: Int, title: CharSequence?, type: String?) : super(title?.toString())

    constructor(message1: String?, err: Throwable?) : super(
        message1,
        err
    )

}
