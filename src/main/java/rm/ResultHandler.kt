package rm

/** Implemented by the application's component: DiscipleEntryPoints lists it; nothing in the tree asks the component for anything through it. */
interface ResultHandler
