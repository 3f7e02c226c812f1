/*
 * Builds a horizontal row of third-party login buttons from a configuration map, with values read
 * once when the object is constructed. createCustomThirdView makes one vertical column per
 * non-empty entry in viewItemPath. Each column holds an ImageButton and, optionally, a label. The
 * button image is a Flutter asset: flutterToPath finds its lookup key, then
 * getBitmapToBitmapDrawable and getPathToBitmap decode it from the APK assets. A click on any
 * button reports code "700001" and the button's list index to the listener.
 */
package fl.aliyun.number.auth

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView
import io.flutter.FlutterInjector
import java.io.IOException

class ThirdLoginView(
    private val map: Map<String, Any?>,
    private val onThirdLoginClickListener: OnThirdLoginClickListener
) {
    /**
     * Each field is read from the map only here, so later changes to the map have no effect. A
     * missing key or a value of another type, such as a Long rather than an Int, falls back to the
     * default.
     */
    var size: Int = (map["size"] as? Int) ?: 0
    var color: String = (map["color"] as? String) ?: ""
    var itemWidth: Int = (map["itemWidth"] as? Int) ?: 0
    var itemHeight: Int = (map["itemHeight"] as? Int) ?: 0
    var viewItemName: List<String> = (map["viewItemName"] as? List<String>) ?: emptyList()
    var viewItemPath: List<String> = (map["viewItemPath"] as? List<String>) ?: emptyList()
    var top: Int = (map["top"] as? Int) ?: 0
    var right: Int = (map["right"] as? Int) ?: 0
    var bottom: Int = (map["bottom"] as? Int) ?: 0
    var left: Int = (map["left"] as? Int) ?: 0
    /**
     * A zero or negative value here is replaced by 25 when the spacers are built.
     */
    var space: Int = (map["space"] as? Int) ?: 10
    var thirdLoginClickListener: OnThirdLoginClickListener = onThirdLoginClickListener

    fun createCustomThirdView(mContext: Context): LinearLayout {
        val parentLinearLayout = LinearLayout(mContext)
        println("createCustomThirdView: viewItemPath:" + viewItemPath.size + " viewItemName:" + viewItemName.size + " itemWidth:" + itemWidth + " itemHeight:" + itemHeight + " left:" + left + " top:" + top + " right:" + right + " bottom:" + bottom + " space:" + space + " color:" + color + " size:" + size + " map:" + map)
        val parentParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        // The values are raw pixels. top replaces the default top margin of 10 only when it is
        // positive.
        parentParams.setMargins(10, if (top > 0) top else 10, 10, 10)
        parentLinearLayout.layoutParams = parentParams
        parentLinearLayout.orientation = LinearLayout.HORIZONTAL
        parentLinearLayout.gravity = Gravity.CENTER_HORIZONTAL
        // i counts every path, including skipped empty ones, so click and label indices follow
        // viewItemPath rather than the visible order. For example, paths ["", "a.png"] give one
        // button that reports index 1.
        for (i in viewItemPath.indices) {
            println("createCustomThirdView: viewItemPath[i]:" + viewItemPath[i])
            if (viewItemPath[i].isNotEmpty()) {
                println("createCustomThirdView: finalI:$i")
                var itemLinearLayout =
                    LinearLayout(mContext)
                itemLinearLayout.orientation = LinearLayout.VERTICAL
                val itemButton = ImageButton(mContext)
                // If the asset cannot be opened, the button keeps its default background and is
                // still added to the row.
                try {
                    itemButton.background =
                        getBitmapToBitmapDrawable(
                            mContext,
                            flutterToPath(viewItemPath[i])
                        )
                    println("createCustomThirdView: itemButton.background:" + itemButton.background)
                } catch (e: IOException) {
                    println("createCustomThirdView:  getBitmapToBitmapDrawable error:" + e.message)
                }
                // The button size is in pixels, and each dimension becomes 60 when it is not
                // positive.
                val itemButtonLayoutParams = ViewGroup.LayoutParams(
                    if (itemWidth > 0) itemWidth else 60,
                    if (itemHeight > 0) itemHeight else 60
                )
                itemButton.layoutParams = itemButtonLayoutParams

                //纯代码设置第三方图标ImageButton点击事件
                itemButton.setOnClickListener {
                    // The lambda captures this iteration's i, so each button reports its own
                    // index.
                    thirdLoginClickListener.onClick(
                        "700001",
                        "点击第三方登录按钮", i
                    )
                }
                itemLinearLayout.addView(itemButton)
                // A name list shorter than the path list leaves the later buttons without labels.
                if (i < viewItemName.size && viewItemName[i].isNotEmpty()) {
                    val itemText = TextView(mContext)
                    itemText.text = viewItemName[i]
                    // Color.parseColor throws IllegalArgumentException for a string it cannot
                    // parse, and nothing here catches it.
                    itemText.setTextColor(
                        if (color.isNotEmpty()) Color.parseColor(color) else Color.BLACK
                    )
                    itemText.setTextSize(
                        TypedValue.COMPLEX_UNIT_SP,
                        (if (size > 0) size else 14).toFloat()
                    )
                    itemText.gravity = Gravity.CENTER
                    itemLinearLayout.addView(itemText)
                }
                // The spacer is added before every item except index 0. If the first path is
                // empty, the first visible item (i = 1) still gets a leading spacer.
                if (i > 0) {
                    val space =
                        Space(mContext)
                    // The local val shadows the field, so this.space is used. The spacer is a
                    // square of that many pixels, or 25 when the value is not positive.
                    val spaceLayoutParams = ViewGroup.LayoutParams(
                        if (this.space > 0) this.space else 25,
                        if (this.space > 0) this.space else 25
                    )
                    space.layoutParams = spaceLayoutParams
                    parentLinearLayout.addView(space)
                }
                parentLinearLayout.addView(itemLinearLayout)
                println("createCustomThirdView: itemLinearLayout:$itemLinearLayout")
            }
        }
        return parentLinearLayout
    }

    @Throws(IOException::class)
    fun getBitmapToBitmapDrawable(mContext: Context, path: String): BitmapDrawable {
        // Passing the resources lets the drawable scale the bitmap for the screen density.
        return BitmapDrawable(mContext.resources, getPathToBitmap(mContext, path))
    }

    fun flutterToPath(fluPath: Any?): String {
        val flutterLoader = FlutterInjector.instance().flutterLoader()
        // The asset name is resolved to its path inside the APK assets. A null argument becomes
        // the string "null".
        return flutterLoader.getLookupKeyForAsset(fluPath.toString())
    }

    @Throws(IOException::class)
    private fun getPathToBitmap(mContext: Context, path: String): Bitmap {
        // The use block closes the stream even if decoding throws.
        return mContext.assets.open(path).use { BitmapFactory.decodeStream(it) }
    }

}
