/*
 * Fragment that inflates a web view layout and loads a page whose query string carries the
 * logged-in user's unit, name, organ and ids. The X5WebView is found and stored in the inherited
 * webView field before the base class's onViewCreated runs, and if no user is stored, no page is
 * loaded.
 */
package app.webview

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.network2.RetrofitClients
import app.resources.ResourceIds
import app.user.UserStore
import cn.brilelix.goa.x5.X5WebView
import cn.brilelix.oa.R

class WebViewFragment() : app.ui.webview.WebViewFragment() {


 override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
     return inflater.inflate(R.layout.fragment_webview, container, false)
 }

 override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

     webView = requireView().findViewById<X5WebView>(ResourceIds.mWebView)
     super.onViewCreated(view, savedInstanceState)

     // Open the H5 page with the logged-in user's unit and organ as query parameters
     val context = requireContext()
     val userInfo = UserStore.loadUser(context)
     userInfo?.run {
        // This uses the same address and parameters as the health entry in
        // MenuHelper.createIntent, with each value URL-encoded.
        val url=RetrofitClients.url("http://203.0.113.10:8008/static/h5/index.html?unitName=")+Uri.encode(userInfo.unitName.toString())+"&userName="+Uri.encode(userInfo.personName.toString())+"&unitId="+Uri.encode(userInfo.unitId.toString())+"&createOrganId="+Uri.encode(userInfo.organId.toString())+"&organName="+Uri.encode(userInfo.organName.toString())+"&createUserId="+Uri.encode(userInfo.userId.toString())
        webView?.loadUrl(url)
     }



  }




}
