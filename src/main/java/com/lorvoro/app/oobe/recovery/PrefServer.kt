/*
 * Lists the preference-servlet endpoints by environment, each constant holding its full URL; some
 * URLs add an env query parameter and others have none.
 */
package com.lorvoro.app.oobe.recovery

enum class PrefServer(val prefServerUrl: String) {
    bncs("https://bncs.bookstore.example/bncloud/prefServlet?env=prod"),
    bncs_b("https://bncs-pb.bookstore.example/bncloud/prefServlet?env=poolb"),
    csdev("https://csdev.bookstore.example/bncloud/prefServlet"),
    csqa("https://csqa.bookstore.example/bncloud/prefServlet"),
    csqa2("https://csqa2.bookstore.example/bncloud/prefServlet"),
    westbury("https://bncs-wb.bookstore.example/bncloud/prefServlet?env=westbury")
}
