/*
 * Edits one value passed in through Intent extras and hands it back to the caller, sending it to
 * the server first for three specific keys. initViews copies the label, value, hint, type, key,
 * max and isNull extras into the view and fields. It then attaches a watcher: numeric fields other
 * than phone keys warn above maxValue, and other fields are cut to maxLength characters. The save
 * menu item calls save, which checks for empty text and then either passes updateUserInfo to
 * createNewJob or calls finishWithResult. finishWithResult repeats the numeric check and returns
 * the text under "value" with RESULT_OK.
 */
package cn.brilelix.goa.home.doc.activity

import android.content.Intent
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import app.network2.RetrofitClients
import com.blankj.utilcode.util.ToastUtils
import cn.brilelix.goa.base.activity.BaseActivity
import cn.brilelix.goa.network.async.DataWrapper
import cn.brilelix.magicasakura.widgets.TintToolbar
import cn.brilelix.oa.R
import retrofit2.HttpException
import retrofit2.await

class OneEditActivity : BaseActivity() {

    /**
     * Read from the "isNull" extra at the end of initViews; when true, save accepts an empty
     * field.
     */
    private var isNullable : Boolean = false
    /**
     * Used when the caller sends no "type" extra; only an exact match with TYPE_CLASS_NUMBER
     * selects the numeric branches in initViews and finishWithResult.
     */
    private var type = InputType.TYPE_NUMBER_FLAG_DECIMAL
    /**
     * Chooses the branch in initViews, save, updateUserInfo and finishWithResult, and is also the
     * parameter name sent to the server.
     */
    private  var key : String? = null
    /**
     * Upper bound for numeric input, replaced by the "max" extra; with the default 10000.0, typing
     * 10000.5 shows the warning.
     */
    private var maxValue : Double = 10000.0


    /**
     * Applies only to the non-numeric watcher, which keeps the first 50 characters.
     */
    private var maxLength: Int = 50//最大长度
    override fun initViews() {
        setSupportActionBar(findViewById<TintToolbar>(R.id.toolbar))
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
        }
        setTitle("")
        val title_tv = findViewById(R.id.toolbar_title) as TextView
        // The toolbar title prefers "title", then "name", then the app name.
        val data = intent.getStringExtra("title") ?: intent.getStringExtra("name")
        title_tv.text = data ?: getResources().getString(R.string.app_name)
        val nav_search = findViewById(R.id.nav_search) as ImageButton
        nav_search.visibility = View.GONE //隐藏右侧按钮

        val keyView = findViewById(R.id.key) as TextView
        keyView.text = intent.getStringExtra("name") ?: getResources().getString(R.string.app_name)
        (findViewById(R.id.edittext) as EditText).setText(intent.getStringExtra("value"))

        (findViewById(R.id.edittext) as EditText).apply{
            hint = intent.getStringExtra("hint")
        }
        // The initial text is set before any watcher is attached, so an over-limit or too-long
        // starting value produces no toast here.
        type = intent.getIntExtra("type",type)
        key = intent.getStringExtra("key")
        maxValue = intent.getDoubleExtra("max",maxValue)
        // Phone keys keep the caller's input type and get no limit check; other numeric keys
        // switch to decimal input and are checked against maxValue.
        if(InputType.TYPE_CLASS_NUMBER == type){
            if(key== "mobile"||key== "officePhone") {
                (findViewById(R.id.edittext) as EditText).inputType = type
            }else{
                (findViewById(R.id.edittext) as EditText).inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
                (findViewById(R.id.edittext) as EditText).addTextChangedListener(object : TextWatcher {
                       override fun afterTextChanged(s: Editable?) {
                            try {
                                // Text that toDouble rejects, such as an empty field, goes to the
                                // catch and gets the same message as an over-limit value.
                                val value : Double = s?.toString()?.toDouble() ?: 0.0
                                if(value > maxValue){
                                    // When maxValue truncates to 744 the message shows fixed text
                                    // in place of the number; for example 744.9 gives toInt 744
                                    // and so the fixed text.
                                    ToastUtils.showShort("不能大于"+if(maxValue.toInt() == 744) "一个月" else maxValue)
                                }
                            }catch (e:Exception){
                                ToastUtils.showShort("不能大于"+if(maxValue.toInt() == 744) "一个月" else maxValue)
                                e.printStackTrace()
                            }
                       }

                       override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                       }

                       override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                       }

                   })
            }
        }else{
            (findViewById(R.id.edittext) as EditText).addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                // setText below fires this watcher again, but the text is then exactly maxLength
                // long, so the second pass does nothing. For example, pasting 60 characters leaves
                // the first 50.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    this@OneEditActivity.findViewById<EditText>(R.id.edittext)?.apply {
                        val editable: Editable? = this.text
                        if(editable != null) {
                            val len: Int = editable.length
                            if (len > maxLength) {
                                ToastUtils.showShort("超出字数限制")
                                val newStr:String = editable.toString().substring(0, maxLength)
                                this@OneEditActivity.findViewById<EditText>(R.id.edittext)?.setText(newStr)
                                this@OneEditActivity.findViewById<EditText>(R.id.edittext)?.apply {
                                    // Puts the cursor back at the end after the text is replaced.
                                    setSelection(this@OneEditActivity.findViewById<EditText>(R.id.edittext)?.text?.length ?: 0)
                                }
                            }
                        }
                    }
                }
            })
        }


        isNullable = intent.getBooleanExtra("isNull",false)
        (findViewById(R.id.edittext) as EditText).setSelection((findViewById(R.id.edittext) as EditText).text?.length ?:0)
    }

    override fun layoutId(): Int {
        return R.layout.activity_one_edit
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.save_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Every item, including save, is still passed on to super.
        if(item != null && item.itemId == R.id.save){
            save()
        }
        return super.onOptionsItemSelected(item)
    }

    fun save(){
        if(!isNullable)
            // Only zero-length text is rejected; whitespace counts as content.
            if((findViewById(R.id.edittext) as EditText).text.toString().isEmpty()){
                ToastUtils.showShort("不能为空")
                return
            }

       // These three keys go to the server first, and any other key returns the text locally
       // straight away.
       if(findViewById<TextView>(R.id.key) != null && (listOf("mobile","officePhone","officeAddress").contains(key)))
            createNewJob {
                updateUserInfo()
            }
        else
            finishWithResult()
    }

    suspend fun updateUserInfo(){
        try {
            var wrapper: DataWrapper<Any>? = null
            val params:HashMap<String,String> = HashMap<String,String>()
            // The map holds a single entry named by key, holding the field text.
            key?.apply {
                params.put(this, (findViewById(R.id.edittext) as EditText).text.toString())
            }

            //根据关键字分类
            when(key){
                "mobile"->{
                    // The when has no else branch, so for any other key wrapper stays null and the
                    // failure toast runs.
                    wrapper =  RetrofitClients.createDevService().updateMobile(params).await()
                }
                "officePhone"->{
                    wrapper =  RetrofitClients.createDevService().updateUserOfficePhone(params).await()
                }
                "officeAddress"->{
                    wrapper = RetrofitClients.createDevService().updateUserOfficeAddress(params).await()
                }
            }

            // Success requires status exactly 1; otherwise the server's desc is shown and the
            // screen stays open.
            if(wrapper == null || wrapper.status != 1){
                ToastUtils.showShort(wrapper?.desc)
            }else{
                ToastUtils.showShort("修改成功")
                finishWithResult()
            }
        } catch (e: HttpException) {
            // Shows the HTTP code and message; any other throwable is only printed, with no toast,
            // and the screen stays open.
            ToastUtils.showLong("服务器错误：" + e.code() + "， " + e.message())
        } catch (throwable : Throwable){
            throwable.printStackTrace()
        }
    }

    fun finishWithResult(){
        // This repeats the numeric check from initViews on save, where a typed value can still
        // exceed maxValue.
        if(InputType.TYPE_CLASS_NUMBER ==type && key != "mobile" && key!="officePhone") {
            try {
                // An empty field, or text that toDouble cannot parse, throws and is handled by the
                // catch below, so the screen stays open.
                val value: Double = (findViewById(R.id.edittext) as EditText).text?.toString()?.toDouble() ?: 0.0
                if (value > maxValue) {
                    ToastUtils.showShort("不能大于"+maxValue)
                    return
                }
            }catch (e:Exception){
                ToastUtils.showShort("不能大于"+maxValue)
                e.printStackTrace()
                return //输入不对
            }
        }
        val intent: Intent = Intent()
        // The caller receives the raw text under "value", not a parsed number.
        intent.putExtra("value", (findViewById(R.id.edittext) as EditText).text.toString())
        setResult(RESULT_OK, intent)
        finish()
    }
}
