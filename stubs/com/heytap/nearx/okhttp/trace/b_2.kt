// Stand-in for the HTTP centre's trace settings service of the cloud config (obfuscated name kept).
package com.heytap.nearx.okhttp.trace

interface b_2
