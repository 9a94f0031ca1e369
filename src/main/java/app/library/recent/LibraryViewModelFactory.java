/*
 * Builds a LibraryViewModel from the preferences and dao held by the factory, which the default
 * NewInstanceFactory cannot do because it calls only no-argument constructors. Whatever class is
 * requested, a LibraryViewModel is returned, cast to T.
 */
package app.library.recent;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.lorvoro.lib.library.LibraryPreferences;
import com.lorvoro.lib.library.stack.LibraryViewModel;
import com.lorvoro.library.common.dao.LibraryDao;

public class LibraryViewModelFactory extends ViewModelProvider.NewInstanceFactory {
    private final LibraryPreferences dataSource;
    private final LibraryDao libraryDao;
    public LibraryViewModelFactory( LibraryPreferences dataSource, LibraryDao libraryDao) {
        this.dataSource = dataSource;
        this.libraryDao = libraryDao;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        return (T) new LibraryViewModel(dataSource, libraryDao);
    }
}
