package api;

import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import io.reactivex.Observable;
import io.reactivex.Single;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Retrofit;

import yd.k_2;
import yd.q_2;

/**
 * Lets the api interfaces return yd.q_2 and yd.k_2: the next adapter (RxJava 2) builds the Single or
 * Observable, which is handed out wrapped in the declared type.
 */
public class RxWrapperCallAdapterFactory extends CallAdapter.Factory {

    public static RxWrapperCallAdapterFactory create() {
        return new RxWrapperCallAdapterFactory();
    }

    @Override
    @SuppressWarnings("unchecked")
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        Class<?> rawType = getRawType(returnType);
        if (rawType != q_2.class && rawType != k_2.class) {
            return null;
        }
        if (!(returnType instanceof ParameterizedType)) {
            throw new IllegalStateException(rawType.getName() + " return type must be parameterized");
        }
        Type itemType = getParameterUpperBound(0, (ParameterizedType) returnType);
        boolean single = rawType == q_2.class;
        Type rxType = TypeToken.getParameterized(single ? Single.class : Observable.class, itemType).getType();
        CallAdapter<Object, Object> delegate =
                (CallAdapter<Object, Object>) retrofit.nextCallAdapter(this, rxType, annotations);
        return new CallAdapter<Object, Object>() {
            @Override
            public Type responseType() {
                return delegate.responseType();
            }

            @Override
            public Object adapt(Call<Object> call) {
                Object adapted = delegate.adapt(call);
                return single ? new q_2<>((Single<Object>) adapted) : new k_2<>((Observable<Object>) adapted);
            }
        };
    }
}
