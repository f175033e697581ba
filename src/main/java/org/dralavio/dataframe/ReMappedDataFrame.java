package org.dralavio.dataframe;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import org.dralavio.index.UniqueIndex;

/**
 * A frame over an original frame, whose row and column indexes come from its recipe. The indexes
 * are built when first asked for and kept until invalidate().
 *
 * @param <R> row type
 * @param <C> column type
 * @param <V> value type
 */
public abstract class ReMappedDataFrame<R, C, V> implements DataFrame<R, C, V> {
    protected ReMappedRecipe<R, C> recipe;
    private DataFrame<R, C, V> originalDataFrame;
    private UniqueIndex<R> rowIndex;
    private UniqueIndex<C> columnIndex;
    private final List<DataFrameListener<R, C>> listeners = new ArrayList<>();

    public ReMappedDataFrame(DataFrame<R, C, V> originalDataFrame, ReMappedRecipe<R, C> recipe) {
        this.originalDataFrame = originalDataFrame;
        this.recipe = recipe;
    }

    public DataFrame<R, C, V> getOriginalDataFrame() {
        return originalDataFrame;
    }

    public void setOriginalDataFrame(DataFrame<R, C, V> originalDataFrame) {
        this.originalDataFrame = originalDataFrame;
        invalidate();
        scheduleUpdate();
    }

    @Override
    public UniqueIndex<R> getRowIndex() {
        if (rowIndex == null) {
            rowIndex = recipe.buildRowIndex();
        }
        return rowIndex;
    }

    @Override
    public UniqueIndex<C> getColumnIndex() {
        if (columnIndex == null) {
            columnIndex = recipe.buildColumnIndex();
        }
        return columnIndex;
    }

    @Override
    public Iterable<C> columns() {
        return getColumnIndex();
    }

    protected void invalidate() {
        rowIndex = null;
        columnIndex = null;
    }

    // Tells the listeners at once that the structure changed: every row and column is affected.
    protected void scheduleUpdate() {
        Set<C> columns = new LinkedHashSet<>();
        getColumnIndex().forEach(columns::add);
        notifyDataFrameChanged(new DataFrameEvent<>(getRowIndex(), columns, true));
    }

    // Listeners must not add or remove frame listeners from inside dataFrameChanged.
    protected void notifyDataFrameChanged(DataFrameEvent<R, C> event) {
        for (DataFrameListener<R, C> listener : listeners) {
            listener.dataFrameChanged(event);
        }
    }

    public void addDataFrameListener(DataFrameListener<R, C> listener) {
        listeners.add(listener);
    }

    public void removeDataFrameListener(DataFrameListener<R, C> listener) {
        listeners.remove(listener);
    }
}
