/*
 * Builds a full-screen consent popup from fixed HTML text and routes both button taps to one
 * listener supplied by the caller. The init block inflates popup_privacy and wires tvContent,
 * btnLeft and btnRight, so that layout must contain those ids. getClickableHtml copies the parsed
 * HTML into a mutable builder and hands each link to setLinkClickable for restyling. The listener
 * receives the tapped view and this popup, so the caller tells the buttons apart by id and decides
 * when to dismiss.
 */
package com.lordetra.pixverse

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

class PopupPrivacy(var context: Context, var listener: OnBtnClickListener) :
    PopupWindow(context) {
    init {
        contentView = View.inflate(context, R.layout.popup_privacy, null)
        // The popup covers the whole screen.
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        // Alpha 0x22 gives a dark backdrop at about 13% opacity over the screen behind.
        setBackgroundDrawable(ColorDrawable(Color.parseColor("#22000000")))
        // Touches outside do not dismiss it, so only the listener's handling closes the popup.
        isOutsideTouchable = false
        contentView.findViewById<TextView>(R.id.tvContent).text = getClickableHtml("<font color=\"#151620\">欢迎使用拍我AI。 拍我AI是一款提供视频生成和创意模板的AI生产力应用。<br/>我们可能会收集设备信息(如网络设备硬件地址包括不限于OAID,AndroidID)、日志信息，用于保障服务正常运行和安全风控，并申请存储权限，用于下载及缓存相关文件。申请读取剪贴板权限,用于自动识别邀请链接。前述存储权限以及相册,读取剪贴板等敏感权限均不会默认或强制开启手机信息。欢迎查阅 <font color=\"#6366F1\"><a style=\"font-weight: bolder;\" href= \"https://docs.example/wiki/terms\">《服务协议》</a ></font> <font color=\"#6366F1\"><a style=\"font-weight: bolder;\" href=\"https://docs.example/wiki/privacy\">《隐私政策》</a ></font>我们将严格按照您同意的协议中的各项条款使用和保护您的个人信息。您同意隐私政策仅代表您知悉和同意使用基本功能时我们处理相关必要个人信息，不代表您同意我们其他扩展功能处理个人信息。其它拓展功能如需收集个人信息，我们将在您使用具体拓展功能时征求您的同意。如您已阅读并同意，请点击\"同意\"，开始使用我们的产品及服务!如您不同意，可点击\"不同意\"，放弃使用我们的产品及服务</font>")
        // Without LinkMovementMethod the TextView would not dispatch taps to its ClickableSpans.
        contentView.findViewById<TextView>(R.id.tvContent).movementMethod =
            LinkMovementMethod.getInstance()
        contentView.findViewById<TextView>(R.id.btnLeft).setOnClickListener {
            listener.onClick(it, this)
        }
        contentView.findViewById<TextView>(R.id.btnRight).setOnClickListener {
            listener.onClick(it, this)
        }
    }


    /**
     * Parses the HTML and copies it into a SpannableStringBuilder so spans can be added. Every
     * URLSpan over the full length then goes to setLinkClickable, and text without links comes
     * back unchanged.
     */
    private fun getClickableHtml(html: String): CharSequence {
        val spannedHtml = Html.fromHtml(html)
        val clickableHtmlBuilder = SpannableStringBuilder(spannedHtml)
        val urls = clickableHtmlBuilder.getSpans(0, spannedHtml.length, URLSpan::class.java)
        for (span in urls) {
            setLinkClickable(clickableHtmlBuilder, span)
        }
        return clickableHtmlBuilder
    }

    private fun setLinkClickable(
        clickableHtmlBuilder: SpannableStringBuilder,
        urlSpan: URLSpan
    ) {
        // The new span reuses the link's exact range and flags, while the URLSpan itself stays
        // attached.
        val start = clickableHtmlBuilder.getSpanStart(urlSpan)
        val end = clickableHtmlBuilder.getSpanEnd(urlSpan)
        val flags = clickableHtmlBuilder.getSpanFlags(urlSpan)
        // Replaces the link span with a styled span whose click does nothing
        val clickableSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(view: View) {
            }

            // Draws the link text in the accent color and bold instead of the default link look.
            override fun updateDrawState(ds: TextPaint) {
                ds.color = Color.parseColor("#FF6366F1")
                ds.isUnderlineText = false //去除超链接的下划线
                ds.typeface = Typeface.DEFAULT_BOLD
            }
        }
        clickableHtmlBuilder.setSpan(clickableSpan, start, end, flags)
    }

    /**
     * Callback shared by both buttons. It receives the tapped view and the popup that holds it.
     */
    interface OnBtnClickListener {
        fun onClick(v: View, popupWindow: PopupWindow)
    }
}
