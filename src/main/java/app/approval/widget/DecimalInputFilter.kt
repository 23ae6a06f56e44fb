/*
 * Limits an editable field to a non-negative decimal amount with at most two fraction digits and a
 * value no more than 1000000. Android calls filter on each edit with the inserted text (source)
 * and the current text (dest), where dstart..dend is the range being replaced. Returning "" blocks
 * the edit, returning sourceText keeps it, and any other string is inserted instead. Deletions,
 * the dot, leading zeros, fraction length and the upper bound are each checked in turn, and the
 * first check that fails decides the result.
 */
package app.approval.widget

import android.text.InputFilter
import android.text.Spanned
import android.text.TextUtils
import com.blankj.utilcode.util.ToastUtils
import java.util.regex.Pattern

//定义一个过滤小数点的过滤器
class DecimalInputFilter : InputFilter {
    /**
     * Matches any run of digits and dots, including the empty string.
     */
    val pattern = Pattern.compile("([0-9]|\\.)*")
    private val decimalDigits = 2//小数位数
    private val decimalSeparator = "."//小数点

    override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence? {
        val sourceText = source.toString()
        val destText = dest.toString()

        //验证删除等按键
        if (TextUtils.isEmpty(sourceText)) {
            // Deleting the first character of a text like "5.3" (dot at index 1) returns "0", so
            // the field becomes "0.3" instead of ".3".
            if (dstart == 0) {
                if (destText.indexOf(decimalSeparator) == 1)
                    return "0"
            }
            // Every other deletion goes through as an empty replacement.
            return ""
        }
        //验证输入
        val matcher = pattern.matcher(source)
        //已经存在小数点的情况下，只能输入数字
        if (destText.contains(decimalSeparator)) {
            if (!matcher.matches()) {
                return ""
            } else {
                if (decimalSeparator == source) { //已经输入小数点的情况下就不能再输入小数点
                    return ""
                }
                val separatorIndex = destText.indexOf(decimalSeparator)
                val destLength = destText.length
                var i = 0
                var j = destLength - 1
                var isStart = false
                // Trims characters at or below ' ' from both ends of destText: i moves past
                // leading ones, then j moves back past trailing ones.
                while (i <= j) {
                    val equal: Boolean
                    if (isStart) {
                        equal = destText[j] <= ' '
                    } else {
                        equal = destText[i] <= ' '
                    }
                    if (!isStart) {
                        if (!equal) {
                            isStart = true
                        } else {
                            i++
                        }
                    } else {
                        if (!equal) {
                            break
                        } else {
                            j--
                        }
                    }
                }
                //计算小数位长度
                val trimmedText = destText.subSequence(i, j + 1).toString()
                // bLen counts the dot plus the digits after it. For "12.34", separatorIndex is 2
                // and the length is 5, so bLen is 3 and further input after the dot is blocked;
                // "12.3" gives 2 and is allowed.
                val bLen = trimmedText.length - separatorIndex
                //超出规定的位数长度，禁止再输入
                if (bLen > decimalDigits && dstart > separatorIndex) {
                    return ""
                }
            }
        } else {
            //没有输入小数点的情况下，只能输入小数点和/数字
            if (!matcher.matches()) {
                return ""
            } else {
                // A dot typed at the start becomes "0.", and a "0" typed at the start is dropped.
                if (decimalSeparator == source && dstart == 0) {
                    return "0$decimalSeparator"
                }
                if ("0" == source && dstart == 0) {
                    return ""
                }
            }
        }
        //输入后的金额超过上限时，保留原内容
        if (((destText.substring(0, dstart) + sourceText + destText.substring(dend, destText.length)).toDoubleOrNull() ?: return "") > 1000000) {
            ToastUtils.showShort("最大金额为1000000")
            // Returns the replaced range itself, so the existing content stays as it was.
            return dest?.subSequence(dstart, dend) ?: ""

        }
        return sourceText
    }

}
