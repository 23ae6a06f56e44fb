/*
 * Extension functions that insert a bitmap into an EditText as a single ImageSpan character at the
 * cursor, and delete the one character before the cursor.
 */
package app.widget.bitmap

import android.graphics.Bitmap
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ImageSpan
import android.widget.EditText

fun EditText.insertBitmap(bitmap: Bitmap): Editable {
    //编辑框插入代表图片的占位字符(这里是1个字符,保证正好代表1个图片的位置)
    val ssbContent = SpannableString("1")
    val imageSpan = ImageSpan(context, bitmap)
    val start = 0
    val end = ssbContent.length
    val flag = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
    // SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed at either edge outside the image span.
    ssbContent.setSpan(imageSpan, start, end, flag)

    //在光标处插入占位字符
    val editable = text
    val offset = selectionStart                 //文字输入光标位置
    editable?.insert(offset, ssbContent)
    setText(editable)
    setSelection(offset + ssbContent.length)
    return editable
}


fun EditText.deleteBitmap(): Editable? {
    //编辑框退格图片的空白
    val editable = editableText
    val offset = selectionStart
    // At the start of the text there is nothing to delete, so null is returned and the text is
    // untouched.
    if (offset == 0) {
        return null
    }

    //逐字删除
    editable.delete(offset - 1, offset)
    return editable
}
