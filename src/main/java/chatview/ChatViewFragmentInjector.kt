package chatview

/** Implemented by a fragment's component: the component's base class lists it; no screen in the tree asks its component for anything through it. */
interface ChatViewFragmentInjector
