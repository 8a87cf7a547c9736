// Stand-in for the config SDK's request-state holder; the client declares it and never sets or reads it.
package com.heytap.nearx.cloudconfig.state

class RequestState
