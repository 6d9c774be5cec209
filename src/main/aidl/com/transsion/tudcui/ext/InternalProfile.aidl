package com.transsion.tudcui.ext;

parcelable InternalProfile;
