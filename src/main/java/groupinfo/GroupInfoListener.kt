package groupinfo

/**
 * Hears the actions of a wall's group info card; a wall that takes none implements nothing.
 */
interface GroupInfoListener
