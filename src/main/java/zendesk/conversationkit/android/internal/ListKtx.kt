package zendesk.conversationkit.android.internal

/**
 * Replaces elements in the collection for which the predicate is `true` with the provided new [entry].
 */
@Suppress("UNCHECKED_CAST")
internal fun <T> List<T>.replace(entry: T, predicate: (T) -> Boolean) = this.map {
    if (predicate(it)) entry else it
}

/**
 * Replaces an entry for which the predicate is `true` with the new [entry].
 * If no entry satisfies the predicate, the new entry is appended instead.
 */
@Suppress("UNCHECKED_CAST")
internal fun <T> List<T>.replaceOrAppend(entry: T, predicate: (T) -> Boolean): List<T> {
    // Every element that matches is replaced, not just the first; [1, 2, 2] with 9 for "== 2"
    // gives [1, 9, 9]. The list is scanned twice.
    if (this.any { predicate(it) }) return this.replace(entry, predicate)

    return this + entry
}
