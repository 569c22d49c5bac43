// Stand-in backend: homework set by teachers, students' submissions, likes, teachers' comments, supervisor statistics.
package server;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static server.AppServer.i;
import static server.AppServer.ints;
import static server.AppServer.s;

class HomeworkApi {
    private final AppServer mServer;

    HomeworkApi(AppServer server) {
        mServer = server;
    }

    /** Homework the student received that is still open (no end time, or not yet past it). */
    static List<Map<String, Object>> waiting(AppServer server, int student) {
        long now = System.currentTimeMillis();
        return server.where("zy", z -> ints(z.get("student_ids")).contains(student)
                && (s(z.get("end_time")).isEmpty() || AppServer.parseTime(s(z.get("end_time"))) >= now));
    }

    static boolean submittedToday(AppServer server, int zyId, int student) {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        return server.first("zy_submits", x -> i(x.get("zy_id")) == zyId && i(x.get("student_id")) == student
                && s(x.get("ctime")).startsWith(today)) != null;
    }
}
