package app.talvadex.listener

/**
 * Told when a time preference's picker is expanded (true) or collapsed (false), so the page can
 * collapse the other picker.
 */
interface CloseTimeListener {
    fun onStateChanged(expanded: Boolean)
}
