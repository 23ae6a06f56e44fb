/*
 * Lets the user set a document number from three rows of a parcelable CommonFieldsItem: row 0
 * picks a type, row 1 picks a year and row 2 holds the number. Rows are shown in a RecyclerView.
 * Select rows open a bottom sheet, and other rows open OneEditActivity with the row position as
 * request code. A type or year pick asks the server for the next number, writes it into row 2 and
 * then rebuilds the hidden fields from the picks. Save checks all three rows and returns the
 * changed CommonFieldsItem as the result.
 */
package cn.brilelix.goa.home.doc.activity

import android.app.Activity
import android.content.Intent
import android.text.InputType
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.listener.OnItemClickListener
import app.doc.adapter.DocDetailInfoAdapter
import app.network2.RetrofitClients
import app.common2.ListBottomSheet
import com.blankj.utilcode.util.ToastUtils
import cn.brilelix.goa.base.activity.BaseActivity
import cn.brilelix.goa.home.doc.model.CommonFieldsItem
import cn.brilelix.goa.home.doc.model.DocEditElement
import cn.brilelix.magicasakura.widgets.TintToolbar
import cn.brilelix.oa.R
import retrofit2.HttpException
import retrofit2.await

class DocBHEditActivity : BaseActivity(), OnItemClickListener {
    override fun layoutId(): Int {
        return R.layout.activity_swbh_edit_home
    }

    override fun initViews() {
        setSupportActionBar(findViewById<TintToolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = ""
        findViewById<TextView>(R.id.toolbar_title).setText(intent?.getStringExtra("title"))
        findViewById<ImageButton>(R.id.nav_search).visibility = View.GONE
        // If the element list or the id is missing, the screen only shows a toast. editElements
        // stays null, so every later ?. access on it does nothing.
        commonFields = intent.getParcelableExtra("data")
        isSend = intent.getBooleanExtra("isSend",false)
        sendDocId = intent.getStringExtra("sendDocId")
        if (commonFields?.editElementList == null || sendDocId == null) {
            ToastUtils.showShort("数据有误，请重试")
            return
        }
        // This is the same list object as commonFields.editElementList, so edits to elements
        // change commonFields directly.
        editElements = commonFields?.editElementList
        setupRecyclerView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            data?.getStringExtra("value")?.let {value ->
                if(editElements?.get(requestCode)?.attribute?.validModel?.validType == "number"){
                    editElements?.get(requestCode)?.data = value.toDouble().toLong()
                    editElements?.get(requestCode)?.dataInt = value.toDouble().toLong()
                    commonFields?.editElementList = editElements

                }else{
                    // For non-number rows, the raw text goes to dataString while data still gets
                    // the truncated number.
                    editElements?.get(requestCode)?.data = value.toDouble().toLong()
                    editElements?.get(requestCode)?.dataString = value
                    commonFields?.editElementList = editElements
                }
                // Rebuilds the composed hidden number so it follows the value just entered.
                updateHiddenFields()
                adapter?.notifyDataSetChanged()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.save_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onItemClicked(viewHolder: RecyclerView.ViewHolder, view: View, position: Int) {
        // Rows whose attribute type is "select" open the option sheet. Every other row opens the
        // single-field editor.
        val type = editElements?.get(position)?.attribute?.type
        if (type == "select") {
            showPicker(position)
        } else {
            startOneEdit(position)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == R.id.save) {
            submitResult()
        }
        return super.onOptionsItemSelected(item)
    }

    fun startOneEdit(position: Int) {
        // The editor is always set up with the number labels and number input, whatever row was
        // tapped.
        val i = Intent(this@DocBHEditActivity, OneEditActivity::class.java)
                .putExtra("title", "收文号")
                .putExtra("name", "收文号")
                .putExtra("hint", "请输入收文号")
                .putExtra("type", InputType.TYPE_CLASS_NUMBER)

        // Prefills from dataInt when data holds a Number, otherwise from dataString.
        if ( editElements?.get(position)?.data is Number ) {
            i .putExtra("value", editElements?.get(position)?.dataInt.toString())
        } else {
            i.putExtra("value", editElements?.get(position)?.dataString)
        }
        i.putExtra("isNull", editElements?.get(position)?.attribute?.validModel?.isNull)

        // The position doubles as request code so onActivityResult can find the row again.
        startActivityForResult(
                i,
                position
        )
    }

    fun showPicker(position: Int) {
        val options = arrayListOf<String>()
        // Option labels come from the row's dataList, and null texts are dropped.
        editElements?.get(position)?.dataList?.mapNotNullTo(options) {
            it.text
        }
        ListBottomSheet.show(this, options, null, object : ListBottomSheet.OnItemSelectedListener {
            override fun onItemSelected(which: Int) {
                //如果第一个就是[请选择xxxx]，则点击第一下不做任何反应
                if (position == 0 && which == 0) return

                // Marks only the picked index as checked and clears the rest, so at most one
                // option stays checked.
                editElements?.get(position)?.dataList?.let { dataList ->
                    dataList.forEach {
                        it.isChecked = dataList.indexOf(it) == which
                    }
                    adapter?.notifyDataSetChanged()
                }
                commonFields?.editElementList = editElements
                // The next number is fetched before updateHiddenFields runs, so the composed
                // number uses the fetched value.
                createNewJob {
                    getMaxNum()
                    //查询结束后执行更新隐藏字段
                    updateHiddenFields()
                }
            }
        })
    }

    /**
     * 获取收文类型代码
     */
    fun getDocTypeValue(): String? {
        try {
            // Returns the checked option's value from row 0. A numeric value becomes an integer
            // string, so 3.0 gives "3". A null value gives "null" through Any?.toString(). It
            // returns null when nothing is checked or on any exception.
            editElements?.get(0)?.dataList?.let { dataList ->
                val checked = dataList.firstOrNull {
                    it.isChecked
                } ?: return null
                val value = checked.value
                return if(value != null && value is Number){
                    value.toInt().toString()
                }else{
                    value.toString()
                }
            }
        } catch (e: Exception) {
            return null
        }
        return null
    }

    /**
     * 获取年份
     */
    fun getYearValue(): String? {
        try {
            // Same rule as getDocTypeValue but for row 1. Only IndexOutOfBoundsException is caught
            // here.
            editElements?.get(1)?.dataList?.let { dataList ->
                val checked = dataList.firstOrNull {
                    it.isChecked
                } ?: return null
                val value = checked.value
                return if(value != null && value is Number){
                    value.toInt().toString()
                }else{
                    value.toString()
                }
            }
        } catch (e: IndexOutOfBoundsException) {
            return null
        }
        return null
    }

    /**
     * 获取收文序号
     */
    suspend fun getMaxNum() {
        try {
            val params = HashMap<String, String>()
            // Returns quietly until both a type and a year are checked.
            val docType = getDocTypeValue() ?: return
            val year = getYearValue() ?: return
            // isSend picks the send endpoint and its keys; otherwise the receive endpoint is used.
            // sendDocId fills the id key in both cases.
            val result = if(isSend){
                params["organGenerationWordId"] = docType
                params["docYear"] = year
                params["sendDocId"] = sendDocId!!
                RetrofitClients.createDevService().getMaxNum(params).await()
            }else{
                params["docTypeId"] = docType
                params["recYear"] = year
                params["receiveDocumentId"] = sendDocId!!
                RetrofitClients.createDevService().getSWMaxNum(params).await()
            }
            // Only status 1 counts as success. Anything else shows the server's desc.
            if (result.status == null || result.status != 1) {
                ToastUtils.showShort(result.desc)
                return
            }

            // A null data field ends the call without touching row 2.
            val num: Long = result.data ?: return
            // Row 2 is written only when it declares a validType. A "number" type fills dataInt,
            // others fill dataString, and data always gets the number.
            if (null != editElements?.get(2)?.attribute?.validModel?.validType) {
                try {
                    if (editElements?.get(2)?.attribute?.validModel?.validType == "number") {
                        editElements?.get(2)?.dataInt = num
                    } else {
                        editElements?.get(2)?.dataString = num.toString()
                    }
                    editElements?.get(2)?.data = num
                    adapter?.notifyDataSetChanged()
                } catch (ex: IndexOutOfBoundsException) {
                }
            }
        } catch (e: HttpException) {
            // HTTP failures show their status code and message. Other errors are only printed.
            ToastUtils.showLong("服务器错误：${e.code()}， ${e.message()}")
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * This object is returned to the caller on save, with every edit made through editElements.
     */
    private var commonFields: CommonFieldsItem? = null
    private var editElements: List<DocEditElement>? = null
    private var adapter: DocDetailInfoAdapter? = null
    private var isSend: Boolean = false
    private var sendDocId: String? = null

    fun setupRecyclerView() {
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        // The adapter gets isSend along with the shared element list.
        adapter = DocDetailInfoAdapter(this, editElements, isSend)
        adapter?.setOnItemClickListener(this)
        recyclerView.adapter = adapter
    }

    fun updateHiddenFields() {
        try {
            // customWord is the template from the first customized attribute of the checked type
            // option. It stays empty if there is none.
            var customWord = ""
            var generationWord: String? = null
            val year = getYearValue()
            editElements
                    ?.get(0)
                    ?.dataList
                    ?.let { dataList ->
                        dataList.forEach {
                            if (it.isChecked) {
                                // With several checked options, the last one wins.
                                generationWord = it.text
                                it.customizedAttr?.firstOrNull()?.attrValue?.let { attrValue ->
                                    customWord = attrValue
                                }
                            }
                        }
                    }
            // It stays 0 unless row 2 is numeric with a dataInt. At 0 the sendDocNum hidden field
            // is left unchanged.
            var sendDocNum = 0L
            if (null != editElements?.get(2)?.attribute?.validModel?.validType) {
                try {
                    if (editElements?.get(2)?.attribute?.validModel?.validType == "number") {
                        val num = editElements?.get(2)?.dataInt
                        if (num != null) {
                            sendDocNum = num
                        }
                    }
                } catch (ex: IndexOutOfBoundsException) {
                }
            }
            if (commonFields != null) {
                commonFields?.hiddenElements?.let { hiddenElementsList ->
                    hiddenElementsList.forEach {
                        // docTypeName and generationWord both receive the checked type's display
                        // text.
                        if (it.id == "docTypeName") {
                            it.data = generationWord
                        }
                        if (it.id == "generationWord") {
                            it.data = generationWord
                        }
                        // Example: template "%Year%-%Number%", year "7" and number 15 give "7-15".
                        if (it.id == "sendDocNum" && year != null && sendDocNum != 0L) {
                            //重新设置完整序号
                            it.data = customWord
                                    .replace("%Year%", year)
                                    .replace("%Number%", sendDocNum.toString())
                        }
                    }
                }
            }
        } catch (e: IndexOutOfBoundsException) {
            // An out-of-range row ends the update, so fields already set keep their new values.
            return
        }
    }

    fun submitResult() {
        // A type option must be checked before saving.
        val hasType = editElements?.get(0)?.dataList?.filter { it.isChecked }?.takeIf { it.isNotEmpty() } != null
        if (!hasType) {
            ToastUtils.showShort("请选择收文类型")
            return
        }

        val hasYear = editElements?.get(1)?.dataList?.filter { it.isChecked }?.takeIf { it.isNotEmpty() } != null
        if (!hasYear) {
            ToastUtils.showShort("请选择年份")
            return
        }

        // Only dataInt is checked, so a number kept only in dataString does not pass.
        val hasNumber = editElements?.get(2)?.dataInt?.let { true }?: false
        if (!hasNumber) {
            ToastUtils.showShort("请填写收文号")
            return
        }

        val intent = Intent()
        // Returns the whole CommonFieldsItem, hidden fields included, under "value".
        intent.putExtra("value", commonFields)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

}
