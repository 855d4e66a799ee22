package app.bytes

/**
 * A timeout whose operations do nothing.
 */
class NoOpTimeout : Timeout() {
  /**
   * Each method returns this unchanged, so no limit is ever recorded.
   */
  override fun timeout(timeoutNanos: Long): Timeout = this

  override fun clearTimeout() {
  }

  override fun deadline(duration: Long): Timeout = this
}
