package imageext

import bytes.BufferedSource
import decoding.Decoder
import fetching.Fetcher
import mapping.Mapper
import network.ComponentRegistry

/** Invoke each [Mapper.map] in order to resolve a final value to fetch the image with. */
@Suppress("UNCHECKED_CAST")
internal fun ComponentRegistry.mapData(data: Any): Any {
    var mappedData: Any = data
    // Mappers run in registration order. Each one sees the previous mapper's output, and the type
    // check uses the current value's class.
    mappers.forEachIndices { (mapper, type) ->
        if (type.isAssignableFrom(mappedData::class.java) &&
            (mapper as Mapper<Any, Any>).handles(mappedData)
        ) {
            mappedData = mapper.map(mappedData)
        }
    }
    return mappedData
}

/** Return the first [Decoder] that [Decoder.handles] this [source]. */
internal fun <T : Any> ComponentRegistry.findDecoder(
    data: T,
    source: BufferedSource,
    mimeType: String?
): Decoder {
    // The first matching decoder in registration order wins. If none matches,
    // IllegalStateException is thrown.
    return decoders.findIndices { it.handles(source, mimeType) }
        ?: error("Unable to decode data. No decoder supports: $data")
}

/** Return the first [Fetcher] that [Fetcher.handles] this [data]. */
@Suppress("UNCHECKED_CAST")
internal fun <T : Any> ComponentRegistry.findFetcher(data: T): Fetcher<T> {
    // The match is a fetcher and type pair, and only the fetcher is returned. If nothing matches,
    // IllegalStateException is thrown.
    return fetchers.findIndices { (fetcher, type) ->
        // Check if the fetcher supports this type.
        type.isAssignableFrom(data::class.java) &&

            // Check if the fetcher supports this data.
            (fetcher as Fetcher<Any?>).handles(data)
    }?.first as Fetcher<T>? ?: error("Unable to fetch data. No fetcher supports: $data")
}

/**
 * Iterate through this [List] in index order
 * and return the first item that `predicate` returns `true` for.
 */
private inline fun <T> List<T?>.findIndices(predicate: (T) -> Boolean): T? {
    // Indexed access avoids allocating an iterator on each call.
    val size = size
    for (i in 0 until size) {
        val value = get(i)
        // A null entry in the list throws NullPointerException.
        if (predicate(value!!)) return value
    }
    return null
}

/**
 * Iterate through this [List] in index order
 * and executes the [action] for each item.
 */
private inline fun <T> List<T?>.forEachIndices(action: (T) -> Unit) {
    if (isEmpty()) {
        return
    }
    val size = size
    for (i in 0 until size) {
        action(get(i)!!)
    }
}
