package app.support;

import io.sentry.c_2;

public abstract class SampleRateResolver {
   // The resolved value is only stored when none is set yet and the state allows it.
   public static c_2 resolveSampling(c_2 state, Boolean sampled, Double fallbackRate, Double decisionValue) {
      c_2 result = state;
      // A null state is replaced by a new c_2, so the result is never null.
      if(state == null) {
         result = new c_2();
      }

      if(result.d == null) {
         Double storedRate = result.c;
         Double rate = fallbackRate;
         // The state's own value, when set, overrides fallbackRate.
         if(storedRate != null) {
            rate = storedRate;
         }

         Double resolved = RateResolver.resolve(decisionValue, rate, sampled);
         if(result.e) {
            result.d = resolved;
         }
      }

      return result;
   }
}
