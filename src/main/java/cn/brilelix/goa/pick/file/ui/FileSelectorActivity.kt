/*
 * Lets the user browse directories starting at the sdcard path, pick files and return them to the
 * caller. Opening a directory raises depth and starts a scan. The scan's callback caches the
 * listing in fileMap under that depth and copies it into entries, the list the adapter shows.
 * Going back drops the deepest cached listing and shows its parent. Checked files collect in
 * selectedFiles, and the confirm menu item sends them back under resultKey.
 */
package cn.brilelix.goa.pick.file.ui

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import app.file.list.FileItemClickListener
import app.file.list.FileListAdapter
import app.file.list.FileListCallback
import app.common2.FileHelper
import com.blankj.utilcode.util.ToastUtils
import cn.brilelix.goa.base.activity.BaseActivity
import cn.brilelix.goa.pick.file.entity.FileEntity
import cn.brilelix.oa.R
import kotlinx.android.synthetic.main.activity_file_selector.*

class FileSelectorActivity : BaseActivity(), FileItemClickListener {

    // The adapter is built with this list, so it is changed in place with clear and addAll and
    // never reassigned.
    var entries: MutableList<FileEntity> = ArrayList()
    var adapter: FileListAdapter? = null

    var selectedFiles = ArrayList<FileEntity>()

    // Number of directory levels below the starting path. 0 is the first listing, and the current
    // depth is also the key of the current listing in fileMap.
    var depth = 0
    var fileMap: MutableMap<Int, List<FileEntity>> = LinkedHashMap()

    // Upper bound on selected files, read from the "max" extra. A value of 1 makes a new pick
    // replace the old one instead of being refused.
    var maxSelect = 9

    override fun initViews() {
        toolbar.let {
            setSupportActionBar(it)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
        toolbar_title.text = "收件箱"
        nav_search.visibility = View.GONE

        maxSelect = intent.getIntExtra("max", 9)
        initRecyclerView()
    }

    override fun onBackPressed() {
        // Below the first level, the back key only moves up one directory. The activity closes
        // only from depth 0.
        if (!canUp()) super.onBackPressed()
    }

    fun initRecyclerView() {
       recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = FileListAdapter(this, entries)
        adapter?.itemClickListener = this
        recyclerView.adapter = adapter
        loadFiles(FileHelper.getSdcardPath())
    }

    // Each directory level's listing is cached under its depth
    fun loadFiles(path: String?) {
        FileHelper.startScan(
            path,
            object : FileListCallback {
                override fun onFilesLoaded(fileList: ArrayList<FileEntity>) {
                    // depth is read when the scan reports back, so it must already be raised
                    // before loadFiles runs for a subdirectory.
                    fileMap[depth] = fileList
                    updateList(fileList)
                }
            },
            arrayOf("all"), selectedFiles
        )
    }

    // Goes back to the parent directory; false when already at the root
    fun canUp(): Boolean {
        if (depth == 0) return false
        // Drops the listing of the level being left, then shows the cached parent. For example,
        // going from depth 2 back to 1 shows fileMap[1]. If the parent has no cached listing,
        // depth still drops but the screen keeps the old entries.
        fileMap.remove(depth)
        depth--
        val list: List<FileEntity> = fileMap.get(depth) ?: return true
        entries.clear()
        entries.addAll(list)
        adapter?.notifyDataSetChanged()
        return true
    }

    fun updateList(fileList: ArrayList<FileEntity>) {
        // The scan calls back on its own thread, so the list the adapter reads is changed on the UI thread.
        runOnUiThread(object : Runnable {
            override fun run() {
                entries.clear()
                entries.addAll(fileList)
                adapter?.notifyDataSetChanged()
            }
        })
    }

    var confirmMenuItem: MenuItem ?= null

    //顶部确定菜单
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        confirmMenuItem = menu?.add(Menu.NONE, 1, 1, "完成")
        confirmMenuItem?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Home moves up one directory when it can. At depth 0, canUp returns false and the event
        // falls through to the default handling.
        if (item?.itemId == android.R.id.home && canUp()) return true

        // Id 1 is the confirm item added in onCreateOptionsMenu.
        if (item?.itemId == 1) {
            val intent = Intent()
            intent.putParcelableArrayListExtra(resultKey, selectedFiles)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onItemClick(item: FileEntity) {
        if (TextUtils.equals("dir", item.type)) {
            // Raised before the scan so that its callback stores the new listing under the child's
            // depth.
            depth++
            loadFiles(item.path)
        } else {
            if (item.isChecked) {
                item.isChecked = false
                selectedFiles.remove(item)
            } else {
                // With maxSelect 9 and nine files already checked, a tenth click only shows a
                // toast. Single-select mode skips this limit, and a maxSelect of 0 refuses every
                // pick.
                if (maxSelect != 1 && selectedFiles.size >= maxSelect) {
                    ToastUtils.showShort("最多选择$maxSelect 个")
                    return
                }
                // In single-select mode, any earlier pick is unchecked and dropped, so the new
                // file becomes the only one.
                if (maxSelect == 1) {
                    for (file in selectedFiles) {
                        file.isChecked = false
                    }
                    selectedFiles.clear()
                }
                item.isChecked = true
                selectedFiles.add(item)
            }
            // The confirm title shows the selection count, and notifyDataSetChanged redraws the
            // checked marks.
            confirmMenuItem?.title = "完成(${selectedFiles.size})"
            adapter?.notifyDataSetChanged()
        }
    }

    override fun layoutId(): Int = R.layout.activity_file_selector

    companion object {
        /**
         * Key under which the picked files are put in the result intent. Callers read the list
         * back with the same key.
         */
        var resultKey = "FILE_RESULT"
    }

}
