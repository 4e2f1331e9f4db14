/*
 * Empty ViewModel that PhotoHomeFragment obtains in onActivityCreated; holds no state.
 */
package com.le4.photovault.ui.photo

import androidx.lifecycle.ViewModel

class PhotoHomeViewModel : ViewModel()
