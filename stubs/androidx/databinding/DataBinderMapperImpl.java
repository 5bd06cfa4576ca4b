// Stand-in for the game app's generated root data binding mapper, which DataBindingUtil creates:
// it merges the app's own mapper (com.pririnia.astellia.google), which lists the others.
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.pririnia.astellia.google.DataBinderMapperImpl());
    }
}
