package localization

/** The root of the dependency graph, as AppManager keeps it. */
interface AppComponentSource
