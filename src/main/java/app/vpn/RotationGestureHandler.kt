/*
 * Tracks a rotation gesture. On the first event while state() is 0 it resets values, creates a
 * fresh RotationDetector bound to the shared listener and calls begin(), then forwards every
 * source event to that detector. The listener accumulates rotation and angularVelocity, and
 * activates the handler once the magnitude reaches minRotation. On ACTION_UP the gesture ends if
 * state() is 4 and fails otherwise. reset() drops the detector so that the next gesture starts
 * clean.
 */
package app.vpn

import android.content.Context
import android.graphics.PointF
import android.view.MotionEvent

class RotationGestureHandler : BaseGestureHandler() {

	var rotationDetector: RotationDetector? = null
	private val listener: RotationDetector.Listener = object : RotationDetector.Listener {
		override fun onRotation(rotationDetector: RotationDetector): Boolean {
			val prevAngle = rotation
			rotation += rotationDetector.angleDelta()
			val rotationTimeDelta: Long = rotationDetector.timeDelta()
			if (rotationTimeDelta > 0) {
				// Velocity is the change from this callback divided by the detector's time delta,
				// so a delta of 0.04 over 10 gives 0.004. The check above skips a zero delta so
				// that it never divides by zero.
				angularVelocity = (rotation - prevAngle) / rotationTimeDelta
			}
			// Both directions count because of the absolute value. For example, an accumulated
			// -0.09 passes the threshold of about 0.0873, but activation happens only while
			// state() is 2.
			if (Math.abs(rotation) >= minRotation && state() == 2) {
				activate()
			}
			return true
		}

		override fun onRotationBegin(rotationDetector: RotationDetector): Boolean {
			return true
		}

		override fun onRotationEnd(rotationDetector: RotationDetector) {
			end()
		}
	}
	var focusX : Float = Float.NaN
	var focusY : Float = Float.NaN

	override fun onTouchEvent(event: MotionEvent, sourceEvent: MotionEvent) {
		if (state() == 0) {
			resetValues()
			rotationDetector = RotationDetector(listener)
			focusX = event.x
			focusY = event.y
			begin()
		}

		rotationDetector?.onTouchEvent(sourceEvent)
		// Overwrites the raw coordinates of the first event with the detector's focus point,
		// passed through adjustCoords.
		rotationDetector?.also { adjustCoords(PointF(it.focusX, it.focusY)).also { coords -> focusX = coords.x; focusY = coords.y }}
		if (sourceEvent.actionMasked == MotionEvent.ACTION_UP) {
			if (state() == 4) {
				end()
			} else {
				fail()
			}
		}
	}
	override fun resetValues() {
		angularVelocity = 0.0
		rotation = 0.0
	}

	override fun reset() {
		rotationDetector = null
		focusX = Float.NaN
		focusY = Float.NaN
		resetValues()
	}
	var rotation: Double = 0.0
	private set

	var angularVelocity: Double = 0.0
	private set

	override fun setEnabled(enabled: Boolean) {
		// Values are kept when state() is 4, so toggling enabled does not wipe an active gesture's
		// rotation.
		if (state() != 4)
			resetValues()
		super.setEnabled(enabled)
	}

	class Factory : BaseGestureHandler.HandlerFactory() {
		override val name: String get() = "RotationGestureHandler"

		override val handlerClass: Class<out BaseGestureHandler>
			get() = RotationGestureHandler::class.java

		override fun createNodeFor(handler: BaseGestureHandler): HandlerNode? {
			// The handler must be a RotationGestureHandler, otherwise the cast throws
			// ClassCastException.
			return createNode(handler as RotationGestureHandler)
		}

		override fun create(context: Context): RotationGestureHandler {
			return RotationGestureHandler()
		}

		fun createNode(handler: RotationGestureHandler): RotationHandlerNode {
			return RotationHandlerNode(handler)
		}
	}

	companion object {
		// 5 degrees, in radians
		private const val minRotation: Double = 0.08726646259971647
	}
}
