package id

/**
 * Marks an analytics backend (one vendor client).
 */
interface Backend
