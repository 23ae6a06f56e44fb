/*
 * Shows one contact's details, loaded from the server, in a RecyclerView whose adapter is wrapped
 * so that a header and a footer can sit around the list. The header offers call, SMS and email
 * actions, and the footer toggles whether the contact is a common contact. A pull to refresh runs
 * queryData inside createNewJob: getUserInfo stores the response in contactItem, and then
 * updateHeader and updateFooter redraw from it. contactItem is the state everything shares, and it
 * stays null until a load succeeds. Header and footer views must be inflated before initHeader,
 * initFooter or either update method runs.
 */
package cn.brilelix.goa.contact.activity

import android.Manifest.permission
import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.listener.HeaderFooterAdapter
import app.ui.common.addDefaultItemDecoration
import app.contact.adapter.ContactInfoAdapter
import app.contact.permission.callWithPermissionCheck
import app.contact.permission.onRequestPermissionsResult
import app.contact.permission.sendMessageWithPermissionCheck
import app.network2.RetrofitClients
import app.common2.ScreenUtils
import app.pick.callback.RefreshListener
import cn.brilelix.goa.base.activity.BaseActivity
import cn.brilelix.goa.contact.model.ContactItem
import cn.brilelix.goa.home.email.activity.SendEmailActivity
import cn.brilelix.goa.home.email.model.EmailPerson
import cn.brilelix.magicasakura.widgets.TintRelativeLayout
import cn.brilelix.magicasakura.widgets.TintTextView
import cn.brilelix.oa.R
import com.blankj.utilcode.util.ToastUtils
import kotlinx.android.synthetic.main.activity_contact_info.*
import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.RuntimePermissions
import retrofit2.HttpException
import retrofit2.await

@RuntimePermissions
class ContactInfoActivity : BaseActivity(), RefreshListener {
    /**
     * Both views are inflated in initViews. updateFooter dereferences footerView with !!, so it
     * must not run before that.
     */
    private var headerView: View? = null
    private var footerView: View? = null
    /**
     * Set only by a successful getUserInfo. Failed loads keep the previous value, and the footer
     * toggle flips isCommon on it in place.
     */
    private var contactItem: ContactItem? = null
    /**
     * The three ids come from intent extras, with 0 meaning absent. Only nonzero ids are sent to
     * the server.
     */
    private var personId: Int = 0
    private var userId: Int = 0
    private var organId: Int = 0

    private lateinit var adapter: ContactInfoAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        // The flag is assigned before super.onCreate, so it is already set while the base onCreate
        // runs.
        isThemeStatusBarEnable = false
        super.onCreate(savedInstanceState)
    }

    override fun initViews() {
        personId = intent.getIntExtra("id", 0)
        userId = intent.getIntExtra("userId", 0)
        organId = intent.getIntExtra("organId", 0)

        // Alpha 0 makes the toolbar background fully transparent over the header.
        toolbar.background.alpha = 0

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.addDefaultItemDecoration(this)

        adapter = ContactInfoAdapter(this)
        val headerAndFooterAdapter = HeaderFooterAdapter(adapter)
        recyclerView.adapter = headerAndFooterAdapter

        // attachToRoot is false, so the RecyclerView is used only for layout params and the
        // wrapping adapter places the view itself.
        headerView = LayoutInflater.from(this).inflate(R.layout.contact_info_header, recyclerView, false)
        headerAndFooterAdapter.addHeader(headerView)

        footerView = LayoutInflater.from(this).inflate(R.layout.contact_info_footer, recyclerView, false)
        headerAndFooterAdapter.addFooter(footerView)

        refresh_layout.setOnPullListener(this)

        // The top margin equals the status bar height, which keeps the toolbar below the status
        // bar.
        val lp = toolbar_layout.layoutParams as ViewGroup.MarginLayoutParams
        lp.topMargin = ScreenUtils.getStatusBarHeight(this)
        toolbar_layout.layoutParams = lp

        // Listeners are wired before any data exists. With contactItem still null, updateFooter
        // hides the label and updateHeader returns at once.
        initHeader()
        initFooter()

        updateFooter()
        updateHeader()

        // Starts the first load without the user pulling.
        refresh_layout.autoRefresh()
    }

    override fun layoutId(): Int = R.layout.activity_contact_info

    override fun onRefresh() {
        // Either id is enough. For example, personId 0 with userId 5 queries the server, while
        // both at 0 only shows a toast.
        if (personId != 0 || userId != 0)
            queryData()
        else
            ToastUtils.showShort("数据有误，请返回重试")
    }

    private fun queryData() {
        // getUserInfo suspends until the response arrives, so the header and footer redraw from
        // the new contactItem. The safe call on refresh_layout covers the view being gone by then.
        createNewJob {
            getUserInfo()
            updateHeader()
            updateFooter()

            refresh_layout?.finishRefresh()
        }
    }

    override fun onMoveRefreshView(distance: Int) {

    }

    override fun onMoveTarget(distance: Int) {

    }

    private fun initHeader() {
        if (headerView != null) {
            // The wrapper checks CALL_PHONE first and runs call() once the permission is granted.
            headerView!!.findViewById<RelativeLayout>(R.id.phone_layout).setOnClickListener {
                callWithPermissionCheck()
            }

            headerView!!.findViewById<RelativeLayout>(R.id.message_layout).setOnClickListener {
                sendMessageWithPermissionCheck()
            }

            headerView!!.findViewById<RelativeLayout>(R.id.email_layout).setOnClickListener {
                val intent = Intent(this, SendEmailActivity::class.java)
                intent.putExtra("type", SendEmailActivity.MODE_NEW)
                // Fields come from the contact loaded at click time and are null if nothing has
                // loaded yet.
                val person = EmailPerson(personName = contactItem?.name, organId = contactItem?.organId, userId = contactItem?.userId, id = contactItem?.id.toString())
                intent.putExtra("person", person)
                startActivity(intent)
            }
        }
    }

    private fun initFooter() {
        // Clicks do nothing until a contact has loaded. After that, each click starts one toggle
        // request.
        footerView?.setOnClickListener {
            contactItem?.let {
                createNewJob {
                    deleteOrAdd()
                }
            }
        }
    }

    private suspend fun getUserInfo() {
        try {
            // linkedMapOf keeps insertion order. For example, personId 12, userId 0 and organId 3
            // give {personId=12, organId=3}.
            val params = linkedMapOf<String, String>()
            if (personId != 0)
                params["personId"] = "" + personId
            if (userId != 0)
                params["userId"] = "" + userId
            if (organId != 0)
                params["organId"] = "" + organId

            val result = RetrofitClients.createDevService().getContactInfo(params).await()
            // Status 1 means success, and any other status shows the server's desc.
            if (result.status == 1) {
                contactItem = result.data
                adapter.setContact(result.data)
            } else
                ToastUtils.showShort(result.desc)
        } catch (e: HttpException) {
            // HttpException is shown with its HTTP code. Any other failure is only printed, and no
            // message reaches the user.
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
        } catch (apiError: Throwable) {
            apiError.printStackTrace()
        }
    }

    private suspend fun deleteOrAdd() {
        try {
            val contact = contactItem!!
            val params = linkedMapOf("groupId" to "1")

            // A common contact (isCommon 1) is removed by its id through delContact. Otherwise it
            // is added by its userId through addInSystemContact, and groupId is always "1".
            val path: String = if (contact.isCommon == 1) {
                params["ids"] = "${contact.id}"
                "/addressbook/delContact"
            } else {
                params["ids"] = "${contact.userId}"
                "/addressbook/addInSystemContact"
            }

            val result = RetrofitClients.createDevService().addorDeleteContact(path, params).await()
            if (result.status == 1) {
                // On success the local flag is flipped without reloading, so the UI follows the
                // state the request was sent for.
                if (contactItem!!.isCommon == 1)
                    removeCommon()
                else
                    addCommon()
            } else {
                ToastUtils.showShort(result.desc)
            }
        } catch (e: HttpException) {
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
        } catch (apiError: Throwable) {
            apiError.printStackTrace()
        }
    }

    private fun addCommon() {
        ToastUtils.showShort("已添加")
        // isCommon is changed before the redraw, so the footer label switches to the remove
        // action.
        contactItem!!.isCommon = 1

        updateFooter()
        updateHeader()
    }

    private fun removeCommon() {
        ToastUtils.showShort("已移出")
        contactItem!!.isCommon = 0

        updateFooter()
        updateHeader()
    }

    private fun updateFooter() {
        // Visibility is reset first so the label reappears after an earlier call hid it.
        footerView!!.findViewById<TintTextView>(R.id.addOrRemove).visibility = View.VISIBLE
        // The label offers removal while the contact is common (isCommon == 1) and adding
        // otherwise. It is hidden only while contactItem is null.
        if (contactItem?.isCommon == 1) footerView!!.findViewById<TintTextView>(R.id.addOrRemove).let {
            it.text = "移出常用联系人"
            it.setTextColor(Color.RED)
        }
        else if (contactItem != null) footerView!!.findViewById<TintTextView>(R.id.addOrRemove).let {
            it.text = "添加到常用联系人"
            it.setTextColor(Color.BLACK)
        }
        else {
            footerView!!.findViewById<TintTextView>(R.id.addOrRemove).visibility = View.GONE
        }


    }

    private fun updateHeader() {
        // Returns early without touching the views, so the previous text stays until a contact is
        // available.
        val headerView = headerView ?: return
        val contactItem = contactItem ?: return

        headerView.findViewById<TextView>(R.id.name).text = contactItem.name
        headerView.findViewById<TextView>(R.id.organName).text = contactItem.unitName

        // Every action starts disabled and grey except email, which is always enabled. The lines
        // below re-enable phone and message from the numbers present.
        headerView.findViewById<RelativeLayout>(R.id.phone_layout).isEnabled = false
        headerView.findViewById<RelativeLayout>(R.id.message_layout).isEnabled = false

        headerView.findViewById<RelativeLayout>(R.id.email_layout).isEnabled = true
        headerView.findViewById<TintRelativeLayout>(R.id.email_image_layout).setBackgroundResource(R.drawable.shape_circle_item)
        headerView.findViewById<TintRelativeLayout>(R.id.message_image_layout).setBackgroundResource(R.drawable.shape_circle_item_grey)
        headerView.findViewById<TintRelativeLayout>(R.id.phone_image_layout).setBackgroundResource(R.drawable.shape_circle_item_grey)

        // With neither number present, phone and message both stay disabled.
        if (TextUtils.isEmpty(contactItem.mobile) && TextUtils.isEmpty(contactItem.officePhone)) return

        headerView.findViewById<RelativeLayout>(R.id.phone_layout).isEnabled = true
        headerView.findViewById<TintRelativeLayout>(R.id.phone_image_layout).setBackgroundResource(R.drawable.shape_circle_item)

        // SMS needs a mobile number. For example, a contact with only an officePhone gets phone
        // enabled and message left grey.
        if (!TextUtils.isEmpty(contactItem.mobile)) {
            headerView.findViewById<RelativeLayout>(R.id.message_layout).isEnabled = true
            headerView.findViewById<TintRelativeLayout>(R.id.message_image_layout).setBackgroundResource(R.drawable.shape_circle_item)
        }
    }

    /**
     * Both numbers present opens a chooser. Otherwise the mobile is dialled, or else the office
     * phone, and with neither a toast is shown.
     */
    @NeedsPermission(permission.CALL_PHONE)
    fun call() {
        contactItem?.let {
            if (!TextUtils.isEmpty(it.mobile) && !TextUtils.isEmpty(it.officePhone)) {
                showCallDialog()
                return
            }
        }
        contactItem?.let {
            if (!TextUtils.isEmpty(it.mobile)) {
                val uri = Uri.parse("tel:${it.mobile}")
                // ACTION_CALL dials straight away, which is why CALL_PHONE is required.
                val call = Intent(Intent.ACTION_CALL, uri)
                startActivity(call)
                return
            }
        }
        contactItem?.let {
            if (!TextUtils.isEmpty(it.officePhone)) {
                val uri = Uri.parse("tel:${it.officePhone}")
                val call = Intent(Intent.ACTION_CALL, uri)
                startActivity(call)
                return
            }
        }
        ToastUtils.showShort("电话或者固话不能为空")
    }

    /**
     * Runs when CALL_PHONE was denied with "never ask again".
     */
    @OnNeverAskAgain(permission.CALL_PHONE)
    fun onNeverAskAgain() {
        askForPermission()
    }

    @NeedsPermission(permission.SEND_SMS)
    fun sendMessage() {
        contactItem?.let {
            if (!TextUtils.isEmpty(it.mobile)) {
                val uri = Uri.parse("smsto:${it.mobile}")
                // ACTION_SENDTO with an smsto: URI opens a messaging app with the mobile number as
                // recipient.
                val intent = Intent(Intent.ACTION_SENDTO, uri)
                startActivity(intent)
                return
            }
        }
        ToastUtils.showShort("手机号为空")
    }

    @SuppressLint("NeedOnRequestPermissionsResult")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards the result to the two-argument helper, which dispatches grants to the
        // @NeedsPermission methods.
        onRequestPermissionsResult(requestCode, grantResults)
    }

    private fun showCallDialog() {
        val contact = contactItem!!
        // Item order fixes the indices in the click handler: 0 is the mobile and 1 is the office
        // phone.
        val phonesList = arrayOf(contact.mobile.toString(), contact.officePhone.toString())
        val builder = AlertDialog.Builder(this)
        builder.setItems(phonesList,
                  DialogInterface.OnClickListener { dialog, which: Int ->
                      dialog.dismiss()
                      when (which) {
                          0 -> {
                              // contactItem is read again when the item is clicked, not taken from
                              // the captured contact.
                              val uri = Uri.parse("tel:${contactItem!!.mobile}")
                              val call = Intent(Intent.ACTION_CALL, uri)
                              startActivity(call)
                          }
                          1 -> {
                              val uri = Uri.parse("tel:${contactItem!!.officePhone}")
                              val call = Intent(Intent.ACTION_CALL, uri)
                              startActivity(call)
                          }
                      }
                  })
        builder.create().show()
    }
}
