/*
 * Spinner entry pairing a label with a drawable id, turning a null text into an empty string and a
 * null id into R.drawable.m2. Equality and copy use the constructor values text_ and rid_, not
 * these defaulted ones.
 */
package cn.ralnelor.wnn8

data class ImageSpinnerItem(val text_:String?, val rid_:Int? ) {
    val text:String;
    val rid:Int;

    init {
        this.text = if(text_ == null) "" else text_;
        this.rid = if(rid_ == null) R.drawable.m2 else rid_;
    }

}
