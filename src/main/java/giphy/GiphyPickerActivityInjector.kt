package giphy

/** Implemented by an activity's component: the component's base class lists it; no screen in the tree asks its component for anything through it. */
interface GiphyPickerActivityInjector
