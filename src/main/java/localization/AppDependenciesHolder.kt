package localization

import app.connect.component.AppDependencies

/** A root component that gives the app-wide dependencies ConnectComponentImpl is built on. */
interface AppDependenciesHolder {
    val appDependencies: AppDependencies
}
