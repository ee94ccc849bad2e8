/*
 * Represents an image as either an integer resource id or a URI string.
 */
package app.vpn

sealed class ImageSource {
  data class DrawableRes(val resId: Int) : ImageSource()
  data class UriString(val uri: String) : ImageSource()
}
