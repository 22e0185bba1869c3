package co.belrabex.hyperkyc

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import co.belrabex.hypersnapsdk.listeners.PermDialogCallback

/**
 * Tells the user why a web page needs a permission that was denied. The action button lets the
 * caller ask again (or send the user to the settings page); cancelling leaves it denied. The
 * page's text config may set `title`, `description`, `buttonText` and `cancelButtonText`.
 */
class WebViewPermissionDialogFragment : DialogFragment() {
    private var permission: String = ""
    private var textConfig: Map<String, String>? = null
    private var callback: PermDialogCallback? = null
    private var showCancelButton = true

    fun show(
        permission: String,
        textConfig: Map<String, String>?,
        activity: Activity,
        callback: PermDialogCallback,
        cancelable: Boolean,
        showCancelButton: Boolean
    ) {
        this.permission = permission
        this.textConfig = textConfig
        this.callback = callback
        this.showCancelButton = showCancelButton
        isCancelable = cancelable
        show((activity as FragmentActivity).supportFragmentManager, TAG)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Recreated by the system (a rotation, a restored process), the prompt has lost its caller,
        // whose recreated screen asks again: this copy goes.
        if (callback == null) dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val permissionName = getString(
            when (permission) {
                Manifest.permission.CAMERA -> R.string.hk_permission_camera
                Manifest.permission.RECORD_AUDIO -> R.string.hk_permission_microphone
                else -> R.string.hk_permission_location
            }
        )
        val builder = AlertDialog.Builder(requireContext())
            .setTitle(textConfig?.get("title") ?: getString(R.string.hk_permission_title))
            .setMessage(textConfig?.get("description") ?: getString(R.string.hk_permission_message, permissionName))
            .setPositiveButton(textConfig?.get("buttonText") ?: getString(R.string.hk_permission_allow)) { _, _ ->
                callback?.onActionClick()
            }
        if (showCancelButton) {
            builder.setNegativeButton(textConfig?.get("cancelButtonText") ?: getString(R.string.hk_cancel)) { _, _ ->
                callback?.onCancel()
            }
        }
        return builder.create()
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        callback?.onCancel()
    }

    companion object {
        const val TAG = "webViewPermissionDialog"
    }
}
