// Stand-in for the HTTP centre's network detector listener, registered on the centre as given.
package com.heytap.nearx.http.detector

interface DetectListener
