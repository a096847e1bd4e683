/*
 * Stores the daily water goal, passed in as input data, in a per-day goal table and backfills
 * missing days. doWork finds today's row by its "yyyy-MM-dd" string and updates or inserts it. It
 * then sorts all rows by date and fills each day between the two latest rows with the older row's
 * goal. The report screen queues it, and it returns success whenever it finishes, including when
 * the goal is 0 or the session or DAO is missing.
 */
package daily.remind.drinkwater.core.record;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import daily.remind.drinkwater.App;
import daily.remind.drinkwater.db.DaoSession;
import daily.remind.drinkwater.db.EveryDayGoal;
import daily.remind.drinkwater.db.EveryDayGoalDao;
import app.util.DateUtil;

import org.greenrobot.greendao.AbstractDao;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

public class EveryDayGoalWorker extends Worker {

    /**
     * Kept so doWork can reach the application object, which must be App for the DAO session
     * lookup.
     */
    Context context;
    public EveryDayGoalWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
    }
    @Override
    public void onStopped() {
        super.onStopped();
    }

    @Override
    public ListenableWorker.Result doWork() {
        // A missing or non-positive goal skips all database work.
        int goal = getInputData().getInt("goal",0);
        if(goal >0){
            DaoSession daoSession = ((App)context.getApplicationContext()).getDaoSession();
            if(daoSession!=null){
                AbstractDao goalDao = daoSession.getEveryDayGoalDao();
                if(goalDao!=null){
                    org.greenrobot.greendao.query.QueryBuilder queryBuilder = goalDao.queryBuilder();
                    queryBuilder.where(EveryDayGoalDao.Properties.DateStr.eq( DateUtil.formatMillis(System.currentTimeMillis(),"yyyy-MM-dd")));
                    ArrayList<EveryDayGoal> goalArrayList = (ArrayList<EveryDayGoal>) queryBuilder.list();
                    // If several rows share today's string, only the first one is compared and
                    // updated.
                    if(goalArrayList!=null&&goalArrayList.size()>0){
                        // Today's row is rewritten only when the goal changed, so modifyDate
                        // records the last real change.
                        if(goal!=goalArrayList.get(0).getGoal()){
                            EveryDayGoal everyDayGoal = goalArrayList.get(0);
                            everyDayGoal.setGoal(goal);
                            everyDayGoal.setModifyDate(System.currentTimeMillis());
                            goalDao.update(everyDayGoal);
                        }
                    }else{
                        EveryDayGoal everyDayGoal = new EveryDayGoal();
                        everyDayGoal.setGoal(goal);
                        everyDayGoal.setModifyDate(System.currentTimeMillis());
                        everyDayGoal.setDateStr(DateUtil.formatMillis(System.currentTimeMillis(),"yyyy-MM-dd"));
                        goalDao.insert(everyDayGoal);
                    }

                    // Today's row was just written, so unless a later-dated row exists, the newest
                    // row is today's and the gap filled runs from the previous recorded day up to
                    // today.
                    ArrayList<EveryDayGoal> allEveryDayGoals = (ArrayList<EveryDayGoal>) goalDao.queryBuilder().list();
                    if(allEveryDayGoals.size()>1){
                          // Sorted ascending by parsed date, so the last two elements are the two
                          // latest days.
                          Collections.sort(allEveryDayGoals, new Comparator<EveryDayGoal>() {
                              @Override
                              public int compare(EveryDayGoal first, EveryDayGoal second) {
                                  return (DateUtil.parseDate(first.getDateStr(),"yyyy-MM-dd").getTime()>DateUtil.parseDate(second.getDateStr(),"yyyy-MM-dd").getTime()?1:-1);
                              }
                          });

                         long maxTime = DateUtil.parseDate(allEveryDayGoals.get(allEveryDayGoals.size()-1).getDateStr(),"yyyy-MM-dd").getTime();
                         long minTime = DateUtil.parseDate(allEveryDayGoals.get(allEveryDayGoals.size()-2).getDateStr(),"yyyy-MM-dd").getTime();

                         // fill the days missing between the two latest entries with the older goal
                         int differenceDay = DateUtil.daysBetween(minTime,maxTime);
                         if(differenceDay>1){
                             Calendar calendar = Calendar.getInstance();
                             calendar.setTimeInMillis(minTime);
                             int secondMaxGoal =  allEveryDayGoals.get(allEveryDayGoals.size()-2).getGoal();
                             // For rows three days apart, differenceDay is 3 and the loop adds the
                             // two days in between, each with the older row's goal. Gaps before
                             // the second-latest row are left as they are.
                             for(int i=1; i<differenceDay;i++){
                                 calendar.add(Calendar.DAY_OF_MONTH,1);
                                 EveryDayGoal everyDayGoal = new EveryDayGoal();
                                 everyDayGoal.setGoal(secondMaxGoal);
                                 everyDayGoal.setModifyDate(System.currentTimeMillis());
                                 everyDayGoal.setDateStr(DateUtil.formatMillis(calendar.getTimeInMillis(),"yyyy-MM-dd"));
                                 goalDao.insert(everyDayGoal);
                             }
                         }
                    }
                }
            }
        }
        return ListenableWorker.Result.success();
    }
}
