package com.galdalio.clash.vm

import com.galdalio.clash.base.BaseViewMode

class MainAtyVM : BaseViewMode()
