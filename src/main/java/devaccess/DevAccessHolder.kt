package devaccess

import com.symerex.client.util.DevAccessConfig

/** The dev-access config that AppManager sets first on start-up, for later steps to read. */
object DevAccessHolder {
    @JvmStatic
    lateinit var devAccessConfig: DevAccessConfig
}
