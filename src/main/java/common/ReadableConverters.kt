package common

import com.facebook.react.bridge.ReadableArray

/** Bridge arrays read into Kotlin lists. */
object ReadableConverters {
  /** Entries are trimmed; null and empty entries are dropped. */
  fun toStringList(array: ReadableArray?): List<String> {
    if (array == null) return emptyList()
    val result = ArrayList<String>(array.size())
    for (i in 0 until array.size()) {
      array.getString(i)?.trim()?.takeIf { it.isNotEmpty() }?.let { result.add(it) }
    }
    return result
  }
}
