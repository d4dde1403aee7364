package com.symerex.client.connect.core.log

/** Its class is the lock under which startup sets up the shared analytics SDK once. */
class AppHandler
