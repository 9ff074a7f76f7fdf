/*
 * Runs a block on the main thread after a delay and retries it with a fixed pause after each
 * failure. postRetry is a shortcut that builds a PostRetry and starts it.
 */
package ru.dorsario.dorsario.ui.common

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private const val DEFAULT_DELAY = 1000L
private const val DEFAULT_RETRIES = 3

fun postRetry(
  initialDelay: Long = 0,
  delay: Long = DEFAULT_DELAY,
  retries: Int = DEFAULT_RETRIES,
  block: () -> Unit
) {
  PostRetry(initialDelay, delay, retries, block).run()
}

class PostRetry(
  private val initialDelay: Long,
  private val delay: Long,
  private val retries: Int,
  val block: () -> Unit
) {

  fun run() {
    GlobalScope.launch {
      var attempt = 0
      // A negative retry count skips the block entirely. Zero gives exactly one attempt, and
      // retries = 3 allows four attempts.
      if (retries < 0) return@launch
      while (true) {
        withContext(Dispatchers.Default) {
          kotlinx.coroutines.delay(
            if (attempt == 0) {
              initialDelay
            } else {
              delay
            }
          )
        }
        try {
          withContext(Dispatchers.Main) {
            block()
          }
          break
        } catch (e: Exception) {
          // Only Exception subclasses are caught here; any other throwable ends the coroutine.
          if (attempt != retries) {
            attempt++
          } else {
            break
          }
        }
      }
    }
  }
}
