package com.galdalio.clash.remote

/** A remote interface that becomes available later. */
class Resource<T>
