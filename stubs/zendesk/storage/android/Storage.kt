// Stand-in for the Zendesk SDK's key-value storage (not served): the two calls PageViewStorage makes.
package zendesk.storage.android

interface Storage {
    fun <T : Any> get(key: String, type: Class<T>): T?

    fun <T : Any> set(key: String, value: T?, type: Class<T>)
}
