package di

import app.activitylaunch.RxSchedulers
import app.connect.component.AppDependencies
import app.connect.component.AppModule
import app.connect.component.AuthProviders
import localization.AppComponentSource
import localization.AppDependenciesHolder

/** The root component that InitAppComponents builds from the app and auth modules. */
class AppComponent(contextModule: AppModule, authModule: AuthProviders, schedulers: RxSchedulers) :
    AppComponentSource, AppDependenciesHolder {
    override val appDependencies = AppDependencies(contextModule, authModule, schedulers)
}
