package com.veltetor.database;

import com.veltetor.Browser;
import com.veltetor.module.novel.model.db.NovelHomeDataEntity;
import com.veltetor.module.novel.model.db.NovelsBookshelfEntity;
import com.veltetor.module.novel.model.db.NovelsSearchHotWordEntity;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

import java.util.ArrayList;
import java.util.List;

/**
 * The novel module's tables (novel.db): the bookshelf, the home page cached per gender, and the
 * words searched in the novel search. A book removed from the shelf is only marked (deleteFlag
 * 1) until the novel server confirms; the shelf lists the other books, last read first.
 */
public class BookshelfDao {

    private static volatile BookshelfDao instance;
    private final NovelsBookshelfEntityDao bookshelfDao;
    private final NovelHomeDataEntityDao homeDataDao;
    private final NovelsSearchHotWordEntityDao searchWordDao;

    private BookshelfDao() {
        DatabaseOpenHelper helper = new DatabaseOpenHelper(Browser.getApplication(), "novel.db", 1) {
            @Override
            public void onCreate(Database db) {
                NovelsBookshelfEntityDao.createTable(db, false);
                NovelHomeDataEntityDao.createTable(db, false);
                NovelsSearchHotWordEntityDao.createTable(db, false);
            }
        };
        DaoSession session = new DaoMaster(helper.getWritableDb()).newSession(IdentityScopeType.None);
        bookshelfDao = session.getNovelsBookshelfEntityDao();
        homeDataDao = session.getNovelHomeDataEntityDao();
        searchWordDao = session.getNovelsSearchHotWordEntityDao();
    }

    public static BookshelfDao getInstance() {
        if (instance == null) {
            synchronized (BookshelfDao.class) {
                if (instance == null) {
                    instance = new BookshelfDao();
                }
            }
        }
        return instance;
    }

    // ---------------- bookshelf ----------------

    /** The books on the shelf, last read first. */
    public synchronized List<NovelsBookshelfEntity> getAll() {
        return bookshelfDao.queryBuilder()
                .where(NovelsBookshelfEntityDao.Properties.deleteFlagProperty.eq(0))
                .orderDesc(NovelsBookshelfEntityDao.Properties.user_updatedProperty,
                        NovelsBookshelfEntityDao.Properties.updatedProperty)
                .list();
    }

    public List<NovelsBookshelfEntity> queryBookshelfs() {
        return getAll();
    }

    /** The books removed here and not yet removed on the server. */
    public synchronized List<NovelsBookshelfEntity> queryDeleted() {
        return bookshelfDao.queryBuilder()
                .where(NovelsBookshelfEntityDao.Properties.deleteFlagProperty.eq(1)).list();
    }

    /** Marks the books removed; they leave the table once the server confirms. */
    public synchronized void deleteAll(List<NovelsBookshelfEntity> books) {
        if (books == null) {
            return;
        }
        for (NovelsBookshelfEntity book : books) {
            book.deleteFlag = 1;
            bookshelfDao.insertOrReplace(book);
        }
    }

    public synchronized void clearDeleted() {
        bookshelfDao.queryBuilder().where(NovelsBookshelfEntityDao.Properties.deleteFlagProperty.eq(1))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public void clearDeletedBooks() {
        clearDeleted();
    }

    /** Marks the book as read just now. */
    public synchronized void touch(NovelsBookshelfEntity book) {
        if (book == null || book.id == null) {
            return;
        }
        book.user_updated = System.currentTimeMillis();
        bookshelfDao.insertOrReplace(book);
    }

    /**
     * Adds the books or refreshes them; a book already here keeps its reading position when that
     * is newer, its removal mark and its recommendation mark.
     */
    public synchronized void insertOrUpdate(List<NovelsBookshelfEntity> books) {
        if (books == null) {
            return;
        }
        for (NovelsBookshelfEntity book : books) {
            if (book == null || book.id == null) {
                continue;
            }
            NovelsBookshelfEntity old = bookshelfDao.load(book.id);
            if (old != null) {
                book.deleteFlag = old.deleteFlag;
                book.recommendFlag = Math.min(book.recommendFlag, old.recommendFlag);
                if (old.user_updated > book.user_updated) {
                    book.order = old.order;
                    book.orderTitle = old.orderTitle;
                    book.tocId = old.tocId;
                    book.tocName = old.tocName;
                    book.wordIndex = old.wordIndex;
                    book.user_updated = old.user_updated;
                }
            }
            bookshelfDao.insertOrReplace(book);
        }
    }

    /** Merges the server's shelf into the table. */
    public void mergeAll(List<NovelsBookshelfEntity> books) {
        insertOrUpdate(books);
    }

    public void updateBookshelf(List<NovelsBookshelfEntity> books) {
        mergeAll(books);
    }

    /** Makes the given books the whole shelf. */
    public synchronized void replaceAll(List<NovelsBookshelfEntity> books) {
        bookshelfDao.deleteAll();
        if (books != null) {
            bookshelfDao.insertOrReplaceInTx(withIds(books));
        }
    }

    public void saveServerBookshelf(List<NovelsBookshelfEntity> books) {
        replaceAll(books);
    }

    /** Makes the reader page's shelf the shelf; books removed here stay marked. */
    public synchronized void saveAll(List<NovelsBookshelfEntity> books) {
        List<NovelsBookshelfEntity> deleted = queryDeleted();
        bookshelfDao.deleteAll();
        if (books != null) {
            bookshelfDao.insertOrReplaceInTx(withIds(books));
        }
        bookshelfDao.insertOrReplaceInTx(deleted);
    }

    public void saveLocalShelf(List<NovelsBookshelfEntity> books) {
        saveAll(books);
    }

    public synchronized void clear() {
        bookshelfDao.deleteAll();
    }

    public void clearBookshelf() {
        clear();
    }

    private static List<NovelsBookshelfEntity> withIds(List<NovelsBookshelfEntity> books) {
        List<NovelsBookshelfEntity> list = new ArrayList<>();
        for (NovelsBookshelfEntity book : books) {
            if (book != null && book.id != null) {
                list.add(book);
            }
        }
        return list;
    }

    // ---------------- home page cache ----------------

    public synchronized boolean hasHomeCache(String gender) {
        return homeDataDao.queryBuilder().where(NovelHomeDataEntityDao.Properties.typeProperty.eq(gender))
                .count() > 0;
    }

    public synchronized NovelHomeDataEntity queryHomeCache(String gender) {
        List<NovelHomeDataEntity> list = homeDataDao.queryBuilder()
                .where(NovelHomeDataEntityDao.Properties.typeProperty.eq(gender)).limit(1).list();
        return list.isEmpty() ? null : list.get(0);
    }

    /** Keeps one home page per gender (the entity's type). */
    public synchronized void saveHomeCache(NovelHomeDataEntity entity) {
        if (entity == null || entity.type == null) {
            return;
        }
        homeDataDao.queryBuilder().where(NovelHomeDataEntityDao.Properties.typeProperty.eq(entity.type))
                .buildDelete().executeDeleteWithoutDetachingEntities();
        entity.id = null;
        homeDataDao.insert(entity);
    }

    // ---------------- search records ----------------

    /** The words searched, newest first. */
    public synchronized List<String> getSearchRecords() {
        List<String> words = new ArrayList<>();
        List<NovelsSearchHotWordEntity> list = searchWordDao.queryBuilder().orderRaw("rowid DESC").list();
        for (NovelsSearchHotWordEntity entity : list) {
            words.add(entity.getHotWord());
        }
        return words;
    }

    /** Records a search; a word searched again moves to the top. */
    public synchronized void saveSearchRecord(String word) {
        searchWordDao.queryBuilder().where(NovelsSearchHotWordEntityDao.Properties.hotWordProperty.eq(word))
                .buildDelete().executeDeleteWithoutDetachingEntities();
        searchWordDao.insert(new NovelsSearchHotWordEntity(word));
    }

    public synchronized void clearSearchRecords() {
        searchWordDao.deleteAll();
    }
}
