package com.vk.catalog2.core.blocks

/**
 * One block of a catalog page, bound to a catalog cell.
 */
abstract class UIBlock
