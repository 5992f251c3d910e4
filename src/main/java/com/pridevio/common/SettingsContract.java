/*
 * Holds constant column names and prebuilt content URIs, and nothing else: there is no instance
 * state and no call order to follow. Each nested column class implements SettingsColumns, so it
 * inherits _ID, _COUNT, userTypeColumn, VALUE_ONE and VALUE_TWO alongside its own names. The
 * static Uri fields are parsed once, when their nested class is first initialized. The buildXxxUri
 * methods concatenate the table path, a decimal id segment and a literal notify=true or
 * notify=false query, so they yield the same shapes as the static fields plus an id.
 */
package com.pridevio.common;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Column names and content URIs for the provider with authority com.pridevio.database.settings.
 * Most tables come in pairs of URIs with the same path, differing only in the value of the notify
 * query parameter.
 */
public class SettingsContract {

    /**
     * Base for every column class here. It inherits _ID and _COUNT from BaseColumns.
     * UserColumns declares its own userTypeColumn with the same string.
     */
    public interface SettingsColumns extends BaseColumns {
      /**
       * Interface fields are implicitly public, static and final. Every implementing class can
       * therefore read this name without declaring it, except where a class declares its own field
       * of the same name and hides this one.
       */
      String userTypeColumn = "userType";
      /**
       * Both are compile-time int constants, so javac copies their values into each class that
       * reads them. Changing either value only takes effect in callers once those callers are
       * recompiled.
       */
      int VALUE_ONE = 1;
      int VALUE_TWO = 2;
    }
    
    /**
     * Pupil fields, parent fields and shared fields all live on the single /user path. A row can
     * carry both sets of columns, and userTypeColumn is the shared column that separates the two
     * kinds. The row key here is the inherited _ID ("_id"); pupilIdColumn and parentIdColumn are
     * ordinary columns.
     */
    public static final class UserColumns implements SettingsColumns {
        //学生信息
        public static final String pupilIdColumn = "pupilId";
        public static final String pupilUsernameColumn = "pupilUsername";
        public static final String pupilPhoneNumberColumn = "pupilPhoneNumber";
        public static final String pupilNameColumn = "pupilName";
        public static final String pupilPasswordColumn = "pupilPassword";
        public static final String pupilHeaderPicColumn = "pupilHeaderPic";
        public static final String regionColumn = "region";
        public static final String schoolColumn = "school";
        public static final String gradeColumn = "grade";
        public static final String pupilClassColumn = "pupilClass";
        public static final String pupilRegisterTimeColumn = "pupilRegisterTime";
        public static final String pupilNickNameColumn = "pupilNickName";
        public static final String signatureColumn = "signature";
        public static final String genderColumn = "gender";  
        public static final String qrCodeColumn = "qr_code"; //二维码
        
        //家长信息
        public static final String parentUsernameColumn = "parentUsername";
        public static final String parentPhoneNumberColumn = "parentPhoneNumber";
        public static final String parentNameColumn = "parentName";
        public static final String parentPasswordColumn = "parentPassword";
        public static final String parentHeaderPicColumn = "parentHeaderPic";
        public static final String parentNickNameColumn = "parentNickName";
        public static final String parentRegisterTimeColumn = "parentRegisterTime";
        public static final String parentIdColumn = "parentId";
        
        //通用信息
        public static final String userTypeColumn = "userType"; //区分家长和学生
        public static final String userBelongsColumn = "userBelongs";
        public static final String loginStatusColumn = "loginStatus";
        public static final String jjwUserIdColumn = "jjwUserId";
        public static final String classCodeColumn = "classCode";  
        public static final String infoCompleteColumn = "infoComplete"; //个人资料是否填写完成标记
        public static final String channelIdColumn = "channelId";
        public static final String provinceColumn = "province";
        public static final String cityColumn = "city";
        public static final String districtColumn = "district";
        
        /**
         * Uri objects are immutable, so these shared static instances can be handed to any caller
         * on any thread. The pair differs only in the literal query text notify=true versus
         * notify=false.
         */
        public static final Uri notifyUri = Uri.parse("content://com.pridevio.database.settings/user?notify=true");
        public static final Uri silentUri = Uri.parse("content://com.pridevio.database.settings/user?notify=false");

        public static Uri buildUserUri(long userId, boolean notify) {
            return Uri.parse("content://com.pridevio.database.settings/user/" + userId + "?notify=" + notify);
        }

    }
    
    /**
     * idColumn is the string "id", which is a separate column from the inherited _ID, "_id". Code
     * that needs the value used in buildClassUri must pick one of the two deliberately.
     */
    public static final class ClassColumns implements SettingsColumns {
        public static final String idColumn = "id";
        public static final String classCodeColumn = "classCode"; //班级码
        public static final String classNameColumn = "className";  //班级名
        public static final String gradeNameColumn = "gradeName";  //班级年级
        public static final String teachersColumn = "teahcers";
        public static final String studentsColumn = "students";
        public static final String classSubjectTypeColumn = "classSubjectType";
        public static final String subjectCodeColumn = "subjectCode"; //科目id
        public static final String classProvinceColumn = "classProvince";
        public static final String classCityColumn = "classCity";
        public static final String classDistrictColumn = "classDistrict";
        public static final String classTypeColumn = "classType"; //班级类型
        
        public static final Uri notifyUri = Uri.parse("content://com.pridevio.database.settings/class?notify=true");
        public static final Uri silentUri = Uri.parse("content://com.pridevio.database.settings/class?notify=false");

        public static Uri buildClassUri(long classId, boolean notify) {
            return Uri.parse("content://com.pridevio.database.settings/class/" + classId + "?notify=" + notify);
        }

    }
  
    /**
     * Grade has only two column names, a single URI and no id builder. Unlike most tables here, it
     * has no notify/silent pair.
     */
    public static final class GradeColumns implements SettingsColumns {
        public static final String nameColumn = "name";  //年级名
        public static final String idColumn = "id";  //年级id
        
        /**
         * No query string is present, so reading the notify parameter from this Uri with
         * getQueryParameter returns null rather than "true" or "false".
         */
        public static final Uri gradeUri = Uri.parse("content://com.pridevio.database.settings/grade");        
    }
    
    /**
     * The /taginfo path offers only collection URIs and no per-row builder. As in ClassColumns,
     * idColumn is "id", distinct from the inherited "_id".
     */
    public static final class TagInfoColumns implements SettingsColumns {
        public static final String tagTypeIdColumn = "tagTypeId";
        public static final String typeNameColumn = "typeName";
        
        public static final String aliasColumn = "alias";
        public static final String idTypeNameColumn = "id_typeName";
        
        public static final String tagIdColumn = "tagId";
        public static final String categoryColumn ="category";
        public static final String categoryUsernameColumn ="categoryUsername";
        
        public static final String userNameColumn = "userName";
        public static final String subjectTypeColumn = "subjectType";
        public static final String idColumn = "id";
        
        /**
         * Holds the same string as TopicColumns.topicTagColumn. The two constants are declared
         * separately, so a rename has to touch both.
         */
        public static final String topicTagColumn = "topicTag"; //习题标签
        
        public static final Uri notifyUri = Uri.parse("content://com.pridevio.database.settings/taginfo?notify=true");
        public static final Uri silentUri = Uri.parse("content://com.pridevio.database.settings/taginfo?notify=false");
    }
    
    /**
     * Here idColumn is an alias for _ID ("_id"), unlike ClassColumns and TagInfoColumns, where
     * idColumn is the separate "id" column.
     */
    public static final class TvSchoolColumns implements SettingsColumns {
        public static final String idColumn = BaseColumns._ID;
        
        public static final String contentColumn = "content";
        public static final String subjectTypeColumn ="subjectType";
        public static final String lectureColumn = "lecture";
        public static final String gradeColumn = "grade";
       
        
        public static final Uri notifyUri = Uri.parse("content://com.pridevio.database.settings/tvSchool?notify=true");
        public static final Uri silentUri = Uri.parse("content://com.pridevio.database.settings/tvSchool?notify=false");
    }
    
    public static final class StudyPlanColumns implements SettingsColumns {
        //学习计划相关信息
        public static final String idColumn = BaseColumns._ID;
        public static final String studyPlanIdColumn = "studyPlanId";
        public static final String studIdColumn = "studId";
        public static final String nameColumn = "name";
        public static final String subjectCodeColumn = "subjectCode";
        public static final String subjectNameColumn = "subjectName";
        public static final String teacherNameColumn = "teacherName";
        public static final String startTimeColumn = "startTime";
        public static final String endTimeColumn = "endTime";
        public static final String studDescColumn = "studDesc";
        /**
         * Ends the plan fields. The video, attachment and feedback groups below share the same
         * /studyplan path rather than having paths of their own.
         */
        public static final String studUploadFlagColumn = "studUploadFlag";
        
        //课程视频
        public static final String projectIdColumn = "projectId";
        public static final String courseIdColumn = "courseId";
        public static final String courseNameColumn = "courseName";
        public static final String videoIdColumn = "videoId";
        public static final String videoNameColumn = "videoName";
        public static final String videoExtColumn = "videoExt";
        public static final String thumbnailColumn = "thumbnail";
        public static final String durationColumn = "duration";
        public static final String fileNameColumn = "fileName";
        public static final String fileSizeColumn = "fileSize";
        
        //附件列表
        public static final String attachmentNameColumn = "attachmentName";
        public static final String uploadTimeColumn = "uploadTime";
        public static final String attachmentPathColumn = "attachmentPath";
        public static final String createDateColumn = "createDate";
        public static final String filePathColumn = "filePath";
        public static final String fileExtColumn = "fileExt"; //文件类别
        
        //反馈情况
        public static final String teacherCommentColumn = "teacherComment";
        public static final String studCompetedTimeColumn = "studCompetedTime";
        public static final String studFeedBackColumn = "studFeedBack";
        public static final String isLookedColumn = "isLooked"; //是否查看
      
        
        public static final Uri notifyUri = Uri.parse("content://com.pridevio.database.settings/studyplan?notify=true");
        public static final Uri silentUri = Uri.parse("content://com.pridevio.database.settings/studyplan?notify=false");
        public static Uri buildStudyPlanUri(long studyPlanId, boolean notify) {
            return Uri.parse("content://com.pridevio.database.settings/studyplan/" + studyPlanId + "?notify=" + notify);
        }
    }

    //习题表
    public static final class TopicColumns implements SettingsColumns {
        /**
         * The same column names serve four URI paths: /topic, /answer, /examinfo and /examsearch.
         */
        public static final String idColumn = BaseColumns._ID;
        public static final String topicUrlColumn = "topicUrl";
        public static final String answerUrlColumn = "answerUrl";
        public static final String textAnswerColumn = "textAnswer";
        /**
         * Both constants hold the string "topicType", so they name one column, not two. Values
         * stored under either name end up in the same column.
         */
        public static final String topicTypeKeyColumn = "topicType";
        public static final String topicTypeColumn = "topicType";
        public static final String knowledgePointColumn = "knowledgePoint";
        public static final String faultAnalysisColumn = "faultAnilysis";
        public static final String importanceColumn = "importance";
        public static final String errorNumColumn = "errorNum";
        public static final String summarizeColumn = "summarize";
        public static final String subjectTypeColumn = "subjectType";
        public static final String needUploadColumn = "needUpload"; //错题是否需要上传服务端
        public static final String createTimeColumn = "createTime";
        public static final String lastModifyColumn = "lastModify";
        public static final String topicCategoryColumn = "topicCategory"; //错题类型
        public static final String topicUploadedColumn = "topicUploaded"; //错题习题上传是否已完成
        public static final String answerUploadedColumn = "answerUploaded"; //错题答案上传是否已完成
        public static final String isParentTopicColumn = "isParentTopic"; //错题是家长还是孩子
        /**
         * The numbered variants are columns of their own, separate from topicUploadedColumn and
         * answerUploadedColumn; only the suffix in the string tells them apart.
         */
        public static final String topicUploaded1Column = "topicUploaded1"; //错题习题上传是否已完成
        public static final String answerUploaded1Column = "answerUploaded1"; //错题答案上传是否已完成
        public static final String topicUploaded2Column = "topicUploaded2"; //错题习题上传是否已完成
        public static final String answerUploaded2Column = "answerUploaded2"; //错题答案上传是否已完成
        
        /**
         * The string matches UserColumns.pupilIdColumn. Because each class holds its own copy of
         * the constant, changing one does not change the other.
         */
        public static final String pupilIdColumn = "pupilId";
        
        public static final String examKeyColumn = "examKey";  //考试编号
        public static final String inviteExamScoreColumn = "inviteExamScore";
        public static final String shouldExamScoreColumn = "shouldExamScore";
        public static final String inviteExamcountColumn = "inviteExamcount";
        public static final String shouldExamcountColumn = "shouldExamcount";
        
        public static final String selfExamScoreColumn = "selfExamScore";  //成绩   
        public static final String selfExamcountColumn = "selfExamcount";
        
        public static final String examTypeColumn = "examType"; //考试类型
        public static final String examStatusColumn = "examStatus"; //考试状态
        public static final String examParentColumn = "examParent"; //家长或学生
        
        public static final String examPupilColumn = "examPupil";
        
        public static final String selectAnswerColumn = "selectAnswer";
        public static final String noselectUrlColumn = "noselectUrl";
        
        public static final String examTimeColumn = "examTime";
        public static final String examTimeDateColumn = "examTimeDate";
        public static final String isDraftColumn = "isDraft"; //是否草稿
        public static final String topicSourceColumn = "topicSource";
        
        public static final String voiceMsgTimeColumn = "voiceMsgTime";
        public static final String voiceMsgUrlColumn = "voiceMsgUrl";
        public static final String voiceFileUploadedColumn = "voiceFileUploaded";
        
        public static final String topicStartTimeColumn = "topicStartTime";
        public static final String topicStopTimeColumn = "topicStopTime";
        public static final String isLearnColumn = "isLearn";
        
        /**
         * These strings match UserColumns.parentNameColumn and UserColumns.pupilNameColumn, held
         * as separate constants.
         */
        public static final String parentNameColumn = "parentName"; //家长名字
        public static final String pupilNameColumn = "pupilName";  //孩子名字
        
        public static final String inviteExamKeyColumn = "inviteExamKey";
        public static final String inviteExamSubjectColumn = "inviteExamSubject";
        public static final String inviteExamKnowledgeColumn = "inviteExamKnowledge";
        public static final String inviteTopicTypeColumn = "inviteTopicType";
        public static final String inviteErrorAnalyseColumn = "inviteErrorAnalyse";
        public static final String inviteImportanceColumn = "inviteImportance";
        public static final String inviteErrorCountColumn = "inviteErrorCount";
        public static final String inviteTopicCountColumn = "inviteTopicCount";
        public static final String currentTimeColumn  = "currentTime";
        public static final String isExamedColumn = "isExamed";
        public static final String presentCountColumn = "presentCount";
        public static final String isConfirmColumn = "isConfirm"; //是否被确认过
        public static final String inviteTestCountColumn = "inviteTestCount";
        public static final String inviteTopicCategoryColumn = "inviteTopicCategory";
        public static final String topicTagColumn = "topicTag"; //习题标签
        
        /**
         * Only this /topic pair has a per-row builder. The /answer, /examinfo and /examsearch
         * pairs below are collection URIs only.
         */
        public static final Uri notifyUri = Uri.parse("content://com.pridevio.database.settings/topic?notify=true");
        public static final Uri silentUri = Uri.parse("content://com.pridevio.database.settings/topic?notify=false");
        /**
         * /answer uses the same notify/silent pattern but no id builder, so a per-row answer Uri
         * has to be built by hand.
         */
        public static final Uri answerNotifyUri = Uri.parse("content://com.pridevio.database.settings/answer?notify=true");
        public static final Uri answerSilentUri = Uri.parse("content://com.pridevio.database.settings/answer?notify=false");
        
        /**
         * The exam info and exam search paths each get a notify/silent pair. Both pairs reuse this
         * class's column names rather than a column class of their own.
         */
        public static final Uri examInfoNotifyUri = Uri.parse("content://com.pridevio.database.settings/examinfo?notify=true");
        public static final Uri examInfoSilentUri = Uri.parse("content://com.pridevio.database.settings/examinfo?notify=false");
        public static final Uri examSearchNotifyUri = Uri.parse("content://com.pridevio.database.settings/examsearch?notify=true");
        public static final Uri examSearchSilentUri = Uri.parse("content://com.pridevio.database.settings/examsearch?notify=false");

        public static Uri buildTopicUri(long topicId, boolean notify) {
            return Uri.parse("content://com.pridevio.database.settings/topic/" + topicId + "?notify=" + notify);
        }
    }

    /**
     * One set of column names covers ten subject paths: chinese, math, english, physics,
     * chemistry, biology, history, politics, geography and toefl. Each path has a notify/silent
     * pair and a builder.
     */
    public static final class SubjectColumns implements SettingsColumns {
        public static final String contentColumn = "content";
        public static final String subjectTypeColumn = "subjectType";
        public static final String gradeColumn = "grade";
        public static final String versionColumn = "version";
        /**
         * Three id-like columns coexist: rowIdColumn is "_id", idColumn is "id", and
         * parentIdColumn is "pid". A row's parent is therefore referenced through "pid", and the
         * shown code does not say which of the two id columns it points at.
         */
        public static final String rowIdColumn = BaseColumns._ID;
        public static final String idColumn = "id";
        public static final String parentIdColumn = "pid";
        public static final String levelColumn = "level";

        /**
         * Each subject field pair differs only in the path segment and the notify value.
         */
        public static final Uri chineseNotifyUri = Uri
                .parse("content://com.pridevio.database.settings/chinese?notify=true");
        public static final Uri chineseSilentUri = Uri
                .parse("content://com.pridevio.database.settings/chinese?notify=false");
        public static final Uri mathNotifyUri = Uri.parse("content://com.pridevio.database.settings/math?notify=true");
        public static final Uri mathSilentUri = Uri.parse("content://com.pridevio.database.settings/math?notify=false");
        public static final Uri englishNotifyUri = Uri
                .parse("content://com.pridevio.database.settings/english?notify=true");
        public static final Uri englishSilentUri = Uri
                .parse("content://com.pridevio.database.settings/english?notify=false");
        public static final Uri physicsNotifyUri = Uri
                .parse("content://com.pridevio.database.settings/physics?notify=true");
        public static final Uri physicsSilentUri = Uri
                .parse("content://com.pridevio.database.settings/physics?notify=false");
        public static final Uri chemistryNotifyUri = Uri
                .parse("content://com.pridevio.database.settings/chemistry?notify=true");
        public static final Uri chemistrySilentUri = Uri
                .parse("content://com.pridevio.database.settings/chemistry?notify=false");
        public static final Uri biologyNotifyUri = Uri
                .parse("content://com.pridevio.database.settings/biology?notify=true");
        public static final Uri biologySilentUri = Uri
                .parse("content://com.pridevio.database.settings/biology?notify=false");
        public static final Uri historyNotifyUri = Uri
                .parse("content://com.pridevio.database.settings/history?notify=true");
        public static final Uri historySilentUri = Uri
                .parse("content://com.pridevio.database.settings/history?notify=false");
        public static final Uri politicsNotifyUri = Uri
                .parse("content://com.pridevio.database.settings/politics?notify=true");
        public static final Uri politicsSilentUri = Uri
                .parse("content://com.pridevio.database.settings/politics?notify=false");
        public static final Uri geographyNotifyUri = Uri
                .parse("content://com.pridevio.database.settings/geography?notify=true");
        public static final Uri geographySilentUri = Uri
                .parse("content://com.pridevio.database.settings/geography?notify=false");
        /**
         * Same pattern as the other subjects, even though the notify Uri sits on one line and the
         * silent Uri is split over two.
         */
        public static final Uri toeflNotifyUri = Uri.parse("content://com.pridevio.database.settings/toefl?notify=true");
        public static final Uri toeflSilentUri = Uri
                .parse("content://com.pridevio.database.settings/toefl?notify=false");

        public static Uri buildChineseUri(long classId, boolean notify) {
            return Uri.parse("content://com.pridevio.database.settings/chinese/" + classId + "?notify=" + notify);
        }

        /**
         * Same concatenation with the /math segment, so buildMathUri(12, true) ends in
         * /math/12?notify=true.
         */
        public static Uri buildMathUri(long classId, boolean notify) {
            return Uri.parse("content://com.pridevio.database.settings/math/" + classId + "?notify=" + notify);
        }

        public static Uri buildEnglishUri(long classId, boolean notify) {
            return Uri.parse("content://com.pridevio.database.settings/english/" + classId + "?notify=" + notify);
        }

        public static Uri buildPhysicsUri(long classId, boolean notify) {
            return Uri.parse("content://com.pridevio.database.settings/physics/" + classId + "?notify=" + notify);
        }

        public static Uri buildChemistryUri(long classId, boolean notify) {
            return Uri.parse("content://com.pridevio.database.settings/chemistry/" + classId + "?notify=" + notify);
        }

        public static Uri buildBiologyUri(long classId, boolean notify) {
            return Uri.parse("content://com.pridevio.database.settings/biology/" + classId + "?notify=" + notify);
        }

        public static Uri buildHistoryUri(long classId, boolean notify) {
            return Uri.parse("content://com.pridevio.database.settings/history/" + classId + "?notify=" + notify);
        }

        public static Uri buildPoliticsUri(long classId, boolean notify) {
            return Uri.parse("content://com.pridevio.database.settings/politics/" + classId + "?notify=" + notify);
        }

        public static Uri buildGeographyUri(long classId, boolean notify) {
            return Uri.parse("content://com.pridevio.database.settings/geography/" + classId + "?notify=" + notify);
        }

        /**
         * This is the last subject builder; adding a subject needs a new notify/silent pair and a
         * new builder like this one.
         */
        public static Uri buildToeflUri(long classId, boolean notify) {
            return Uri.parse("content://com.pridevio.database.settings/toefl/" + classId + "?notify=" + notify);
        }
    }

    /**
     * This path is the plural /schools, unlike the singular /user, /class and /topic, so
     * hand-built school URIs have to use the plural too. idColumn is an alias for _ID.
     */
    public static final class SchoolColumns implements SettingsColumns {
        public static final String idColumn = BaseColumns._ID;
        public static final String provinceColumn = "province";
        public static final String cityColumn = "city";
        public static final String districtColumn = "district";
        public static final String schoolColumn = "school";
        public static final String stageColumn = "stage";
        public static final String regionColumn = "region";
        public static final String postcodeColumn = "postcode";
        public static final String telephoneColumn = "telephone";
        public static final String websiteColumn = "website";

        public static final Uri notifyUri = Uri.parse("content://com.pridevio.database.settings/schools?notify=true");
        public static final Uri silentUri = Uri.parse("content://com.pridevio.database.settings/schools?notify=false");

        public static Uri buildSchoolUri(long schoolId, boolean notify) {
            return Uri.parse("content://com.pridevio.database.settings/schools/" + schoolId + "?notify=" + notify);
        }

    }
}
