package mda.observer.interfaces;

import mda.observer.Observer;

/**
 * Registration side of the observer pattern. Notification is declared on Subject, not here.
 */
public interface ISubject<T> {

    /**
     * 添加观察者
     * @param observer
     */
    void attach(Observer<T> observer);
    
    /**
     * 删除观察者
     * @param observer
     */
    void detach(Observer<T> observer);
}
