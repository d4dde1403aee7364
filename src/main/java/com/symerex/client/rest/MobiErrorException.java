/*
 * Wraps server error details and a diagnostic code in a checked exception, and provides static
 * helpers that turn the failure of a REST call into an error result for RxJava 1 (rx.*) and RxJava
 * 3 types. Every helper follows the same path. It logs the throwable through the shared class
 * logger. If the throwable is a Retrofit HttpException, it emits whatever
 * MobiRestUtility.convertHttpException returns for it; otherwise it re-emits the throwable
 * unchanged. The handle* methods return the error stream directly, while the translate* methods
 * return reusable function objects that take a throwable and give back that stream. An instance
 * keeps its own copies of code, message and detail, and its HTTP status stays -1 until
 * httpErrorCode is called.
 */
package com.symerex.client.rest;

import com.symerex.client.rest.diagcodes.DiagnosticCodeProvider;
import com.symerex.client.util.DeviceUtils;
import com.symerex.platform.core.dto.ErrorWrapper;

import io.reactivex.rxjava3.core.SingleSource;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.core.Observable;

import io.reactivex.rxjava3.functions.Function;

import org.slf4j.Logger;


import retrofit2.HttpException;

import rx.Completable;
import rx.Single;

import rx.functions.Func1;

/**
 * Also serves as a DiagnosticCodeProvider, so code that only knows that interface can read the
 * diagnostic code.
 */
public class MobiErrorException extends Exception implements DiagnosticCodeProvider {

    /**
     * Private copy built in the constructor; the three string getters read from it.
     */
    protected ErrorWrapper mErrorWrapper;
    private static final long serialVersionUID = -5843356168950985271L;
    private static final Logger sLogger = org.slf4j.LoggerFactory.getLogger(MobiErrorException.class);
    /**
     * Holds whatever RestUtil.diagnosticCode returned for the constructor's throwable, which may
     * include null because the type is boxed.
     */
    private Integer mDiagnosticCode;
    /**
     * -1 means no status has been set; only the fluent httpErrorCode(int) changes it.
     */
    private int httpErrorCode = -1;

    public MobiErrorException(ErrorWrapper _errorWrapper, Throwable _throwable) {
        super();
        // A new wrapper is filled in rather than keeping the caller's object, so later changes to
        // _errorWrapper do not reach this exception. _errorWrapper itself must not be null,
        // because its getters are called directly.
        mErrorWrapper = new ErrorWrapper();

        // A null field is stored as "", so each of the three fields ends up holding a string.
        mErrorWrapper.setErrorCode(_errorWrapper.getErrorCode() == null ? "" : _errorWrapper.getErrorCode());
        mErrorWrapper.setErrorMessage(_errorWrapper.getErrorMessage() == null ? "" : _errorWrapper.getErrorMessage());
        mErrorWrapper.setErrorDetail(_errorWrapper.getErrorDetail() == null ? "" : _errorWrapper.getErrorDetail());

        // The throwable is not passed to super, so it is not the cause of this exception; it is
        // used only to derive the diagnostic code.
        mDiagnosticCode = RestUtil.diagnosticCode(_throwable);
    }


    /**
     * Each public handle* method forwards to the private builder for its stream type and adds no
     * logic of its own.
     */
    public static ObservableSource handleObservableError(Throwable t) {
        return observableError(t);
    }

    public static Completable handleCompletableError(Throwable t) {
        return completableError(t);
    }

    public static Single handleSingleError(Throwable t) {
        return singleError(t);
    }

    public static SingleSource handleSingleErrorRX3(Throwable t) {
        return singleErrorRX3(t);
    }

    public static io.reactivex.rxjava3.core.Completable handleCompletableErrorRX3(Throwable t) {
        return completableErrorRX3(t);
    }

    /**
     * Produces the same RxJava 3 Completable as handleCompletableErrorRX3; the two builders have
     * identical bodies.
     */
    public static io.reactivex.rxjava3.core.Completable handleCompletableError3(Throwable t) {
        return completable3Error(t);
    }

    private static io.reactivex.rxjava3.core.Completable completable3Error(Throwable t) {
        logThrowable(t);
        if (t instanceof HttpException) {
            return io.reactivex.rxjava3.core.Completable.error(MobiRestUtility.convertHttpException((HttpException) t));
        }
        return io.reactivex.rxjava3.core.Completable.error(t);
    }


    /**
     * RxJava 1 variant: rx.Completable.error, in contrast to the fully qualified RxJava 3
     * Completable used nearby.
     */
    private static Completable completableError(Throwable t) {
        logThrowable(t);
        if (t instanceof HttpException) {
            return Completable.error(MobiRestUtility.convertHttpException((HttpException) t));
        }
        return Completable.error(t);
    }

    private static io.reactivex.rxjava3.core.Completable completableErrorRX3(Throwable t) {
        logThrowable(t);
        if (t instanceof HttpException) {
            return io.reactivex.rxjava3.core.Completable.error(MobiRestUtility.convertHttpException((HttpException) t));
        }
        return io.reactivex.rxjava3.core.Completable.error(t);
    }

    /**
     * Observable here is the RxJava 3 type, which is returned as its ObservableSource interface.
     */
    private static ObservableSource observableError(Throwable t) {
        logThrowable(t);
        if (t instanceof HttpException) {
            return Observable.error(MobiRestUtility.convertHttpException((HttpException) t));
        }
        return Observable.error(t);
    }

    /**
     * rx.Single, the RxJava 1 type, unlike singleErrorRX3 below.
     */
    private static Single singleError(Throwable t) {
        logThrowable(t);
        if (t instanceof HttpException) {
            return Single.error(MobiRestUtility.convertHttpException((HttpException) t));
        }
        return Single.error(t);
    }

    private static SingleSource singleErrorRX3(Throwable t) {
        logThrowable(t);
        if (t instanceof HttpException) {
            return io.reactivex.rxjava3.core.Single.error(MobiRestUtility.convertHttpException((HttpException) t));
        }
        return io.reactivex.rxjava3.core.Single.error(t);
    }

    /**
     * Logs the throwable and gives the error to pass on: a Retrofit HttpException becomes the
     * app's exception, any other throwable is returned unchanged.
     */
    public static Throwable toError(Throwable t) {
        // Unlike the other helpers, this returns the throwable itself rather than a stream, so the
        // caller decides whether to throw it, wrap it or emit it.
        logThrowable(t);
        if (t instanceof HttpException) {
            return MobiRestUtility.convertHttpException((HttpException) t);
        }
        return t;
    }

    /**
     * Logs at error level with the string built by DeviceUtils.throwableToString. Each pass
     * through any helper in this class logs once, including throwables that are not HTTP errors.
     */
    private static void logThrowable(Throwable t) {
        sLogger.error(DeviceUtils.throwableToString(t));
    }


    /**
     * Builds a new stateless RxJava 1 Func1 on each call. It has the shape of an error-resume
     * function: a throwable goes in and an error Completable comes out.
     */
    public static Func1<Throwable, ? extends Completable> translateHttpExceptionCompleteable() {
        return new Func1<Throwable, Completable>() {
            @Override
            public Completable call(Throwable throwable) {
                logThrowable(throwable);
                if (throwable instanceof HttpException) {
                    HttpException httpexception = (HttpException) throwable;
                    return Completable.error(MobiRestUtility.convertHttpException(httpexception));
                }
                return Completable.error(throwable);
            }
        };
    }

    /**
     * RxJava 3 counterpart of the function above; it has the same body as
     * translateHttpExceptionCompletable3.
     */
    public static Function<Throwable, ? extends io.reactivex.rxjava3.core.Completable> translateHttpExceptionCompleteableRX3() {
        return new Function<Throwable, io.reactivex.rxjava3.core.Completable>() {
            @Override
            public io.reactivex.rxjava3.core.Completable apply(Throwable throwable) {
                logThrowable(throwable);
                if (throwable instanceof HttpException) {
                    HttpException httpexception = (HttpException) throwable;
                    return io.reactivex.rxjava3.core.Completable.error(MobiRestUtility.convertHttpException(httpexception));
                }
                return io.reactivex.rxjava3.core.Completable.error(throwable);
            }
        };
    }

    public static Function<Throwable, ? extends io.reactivex.rxjava3.core.Completable> translateHttpExceptionCompletable3() {
        return new Function<Throwable, io.reactivex.rxjava3.core.Completable>() {
            @Override
            public io.reactivex.rxjava3.core.Completable apply(Throwable throwable) {
                logThrowable(throwable);
                if (throwable instanceof HttpException) {
                    HttpException httpexception = (HttpException) throwable;
                    return io.reactivex.rxjava3.core.Completable.error(MobiRestUtility.convertHttpException(httpexception));
                }
                return io.reactivex.rxjava3.core.Completable.error(throwable);
            }
        };
    }

    /**
     * The Class argument is not read. It only fixes T, so the returned function matches a Single
     * of the caller's element type.
     */
    public static <T> Func1<Throwable, ? extends Single<? extends T>> translateHttpExceptionSingle(Class<T> caster) {
        return new Func1<Throwable, Single<? extends T>>() {
            @Override
            public Single<? extends T> call(Throwable throwable) {

                logThrowable(throwable);
                if (throwable instanceof HttpException) {
                    HttpException httpexception = (HttpException) throwable;
                    return Single.error(MobiRestUtility.convertHttpException(httpexception));
                }
                return Single.error(throwable);
            }
        };
    }

    /**
     * RxJava 3 form of translateHttpExceptionSingle; again the caster only fixes T.
     */
    public static <T> Function<Throwable, ? extends SingleSource<? extends T>> translateHttpExceptionSingleRX3(Class<T> caster) {

        return new Function<Throwable, SingleSource<? extends T>>() {

            @Override
            public SingleSource<? extends T> apply(Throwable throwable) {

                logThrowable(throwable);
                if (throwable instanceof HttpException) {
                    HttpException httpException = (HttpException) throwable;
                    return io.reactivex.rxjava3.core.Single.error(MobiRestUtility.convertHttpException(httpException));
                }
                return io.reactivex.rxjava3.core.Single.error(throwable);
            }
        };
    }

    /**
     * The caster only binds T. The narrower Observable return type still satisfies the declared
     * ObservableSource.
     */
    public static <T> Function<Throwable, ? extends ObservableSource<? extends T>> translateHttpExceptionObservable(Class<T> caster) {
        return new Function<Throwable, ObservableSource<? extends T>>() {
            @Override
            public Observable<? extends T> apply(Throwable throwable) {
                logThrowable(throwable);
                if (throwable instanceof HttpException) {
                    HttpException httpexception = (HttpException) throwable;
                    return Observable.error(MobiRestUtility.convertHttpException(httpexception));
                }
                return Observable.error(throwable);
            }
        };
    }

    /**
     * Returns the code captured at construction; no method changes it afterwards.
     */
    @Override
    public Integer getDiagnosticCode() {
        return this.mDiagnosticCode;
    }

    @Override
    public String toString() {
        // Shows only the diagnostic code. A null code prints as "Diagnostic Code = null", and the
        // error code and message do not appear.
        return "Diagnostic Code = " + this.mDiagnosticCode;
    }


    public String getErrorCode() {
        return mErrorWrapper.getErrorCode();
    }


    public String getErrorDetail() {
        return mErrorWrapper.getErrorDetail();
    }


    public String getErrorMessage() {
        return mErrorWrapper.getErrorMessage();
    }

    public int getHttpErrorCode() {
        return httpErrorCode;
    }

    /**
     * Fluent setter that returns this. For example, new MobiErrorException(w,
     * t).httpErrorCode(404) makes getHttpErrorCode return 404 instead of -1.
     */
    public MobiErrorException httpErrorCode(int errorCode) {
        this.httpErrorCode = errorCode;
        return this;
    }
}
