/*
 * Keeps a pending QR save for MeetingDetailActivity. grant calls saveQR on the held image view,
 * and proceed asks for the storage permissions again with the shared request code. Both do nothing
 * once the weakly held activity has been collected, and cancel does nothing at all.
 */
package meeting.qrsave

import android.widget.ImageView
import androidx.core.app.ActivityCompat
import cn.brilelix.goa.home.meeting.activity.MeetingDetailActivity
import permissions.dispatcher.GrantableRequest
import java.lang.ref.WeakReference

class QrSavePermissionRequest(
    target: MeetingDetailActivity,
    private val imageView: ImageView
) : GrantableRequest {

    private val weakTarget: WeakReference<MeetingDetailActivity> = WeakReference(target)

    override fun grant() {
        val target = weakTarget.get() ?: return
        target.saveQR(imageView)
    }

    override fun cancel() {
    }

    override fun proceed() {
        val target = weakTarget.get() ?: return
        ActivityCompat.requestPermissions(target, PERMISSIONS, REQUEST_CODE)
    }
}
