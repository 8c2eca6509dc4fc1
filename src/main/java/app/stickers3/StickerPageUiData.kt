/*
 * Carries the selected pack index and the pack view models from StickerPacksViewModel to
 * StickerPageView.
 */
package app.stickers3

import app.stickers2.StickerPackViewModel

data class StickerPageUiData(val selectedPack: Int, val urls: List<StickerPackViewModel>)
