/*
 * Pairs a service id with a ByteBuffer of parameters; param_data is lateinit, so reading it before
 * assignment throws UninitializedPropertyAccessException.
 */
package cn.ralnelor.wnn8

import java.nio.ByteBuffer

class ServiceIParamData(val svc_id: Short)
{
    lateinit var param_data: ByteBuffer
}
